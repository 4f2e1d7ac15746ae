// Stand-in for the ad network's banner: a plain grey view, no network, no ads.
package ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF505050);
	}
}
