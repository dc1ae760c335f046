/*
 * Base for fragments that get a Handler injected through setHandler and a new ApiClient built from
 * the attaching context on every onAttach, so commHelper is null until the first attach.
 */
package app.base;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import app.prefs.ApiClient;
import app.viewmodel.Presenter;

public abstract class BaseFragment extends Fragment {
	protected Handler handler;
	
	protected ApiClient commHelper;
	
	public abstract void initPresenter(Presenter presenter);

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		commHelper = new ApiClient(context);
	}
}
