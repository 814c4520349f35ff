// Stand-in for the ad library's AdType: the ad service is not rebuilt here. Only the constant
// the app names is declared.
package ads;

public enum AdType {
	DEFAULT
}
