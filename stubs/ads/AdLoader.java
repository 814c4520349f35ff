// Stand-in for the ad library's AdLoader: the ad service is not rebuilt here. It loads and
// shows no ad; show only logs under the tag "ads", so that the app's code runs.
package ads;

import android.app.Activity;
import android.util.Log;

public class AdLoader {
	public static Builder builder() {
		return new Builder();
	}

	public void show(Activity activity) {
		Log.i("ads", "show");
	}

	public static class Builder {
		public Builder type(AdType type) {
			return this;
		}

		public AdLoader load(Activity activity) {
			return new AdLoader();
		}
	}
}
