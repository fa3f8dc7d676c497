/*
 * Exercises the base classes through small subclasses declared at the end: the activity setup
 * (view model, loading dialog, fixed font scale, transparent status bar), FragmentActivity's own
 * back stack, BaseFragment's loading dialog and message handler, and the two adapters' no-network
 * row. Host supplies a bare FrameLayout with the fragment_contrainer id, which showFragment fills
 * and shown() reads. A, B and C are fragment classes that can be told apart on the stack, and Row
 * and Single supply a view holder and a one-item adapter.
 */
package com.pelnoro.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.base.BaseMultiData;
import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;
import com.pelnoro.service.AppTestBase;
import com.pelnoro.service.R;
import com.pelnoro.service.SplashActivity;
import com.pelnoro.service.home.MainActivity;
import com.pelnoro.service.user.login.LoginSmsCodeActivity;
import com.pelnoro.service.user.login.LoginViewModel;
import com.pelnoro.service.widget.LoadingDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseTest extends AppTestBase {

    @Test
    public void activitiesGetTheirViewModelLoadingDialogAndFixedFontScale() {
        LoginSmsCodeActivity login = Robolectric.buildActivity(LoginSmsCodeActivity.class).setup().get();
        // The base activity is expected to create the view model itself, and the login screen's
        // model must be a LoginViewModel.
        assertTrue(login.viewModel instanceof LoginViewModel);
        login.viewModel.waitLoading();
        idle();
        LoadingDialog loading = (LoadingDialog) login.getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        assertTrue(loading.isShowing());
        // waitLoading passes no message, so the message view stays GONE.
        assertEquals(View.GONE, loading.getDialog().findViewById(R.id.tv_loading_msg).getVisibility());
        // The dialog window is 320 dp wide, converted to pixels and truncated by the int cast: a
        // density of 1.5 gives 480, and 2.0 gives 640.
        assertEquals((int) (320 * login.getResources().getDisplayMetrics().density), loading.getDialog().getWindow().getAttributes().width);
        login.viewModel.finishLoading();
        idle();
        assertFalse(loading.isShowing());

        Configuration large = new Configuration(login.getResources().getConfiguration());
        large.fontScale = 1.3f;
        // A font scale of 1.3 is requested, but the resources must still report 1, so text size
        // ignores the system setting.
        login.getResources().updateConfiguration(large, null);
        assertEquals(1f, login.getResources().getConfiguration().fontScale, 0);

        // An activity without a view model is allowed, and its field is left null.
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().viewModel);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.TRANSPARENT, splash.getWindow().getStatusBarColor());
        // The splash lays out under the status bar and keeps it transparent.
        assertTrue((splash.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
    }

    @Test
    public void fragmentActivityKeepsItsOwnBackStack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Showing a class that is already on the stack adds no second entry. After A, B, C, B, C
        // the back presses visit C, B and A, and the next press finishes the activity.
        host.showFragment(A.class, true);
        host.showFragment(B.class, true);
        host.showFragment(C.class, true);
        host.showFragment(B.class, true);
        host.showFragment(C.class, false);
        assertEquals(C.class, shown(host));
        host.onBackPressed();
        assertEquals(B.class, shown(host));
        host.onBackPressed();
        assertEquals(A.class, shown(host));
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    private static Class<?> shown(Host host) {
        // findFragmentById only sees committed transactions, so pending ones are flushed first.
        host.getSupportFragmentManager().executePendingTransactions();
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_contrainer).getClass();
    }

    @Test
    public void fragmentLoadingDialogAndHandlerTarget() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showFragment(A.class, true);
        shown(host);
        A a = (A) host.getSupportFragmentManager().findFragmentById(R.id.fragment_contrainer);
        a.newLoadingDialog("加载中");
        a.showLoadingDialog();
        // Calling showLoadingDialog a second time must not add a second dialog, which the count of
        // one child fragment below checks.
        a.showLoadingDialog();
        idle();
        List<Fragment> dialogs = a.getChildFragmentManager().getFragments();
        assertEquals(1, dialogs.size());
        assertEquals("加载中", ((TextView) ((LoadingDialog) dialogs.get(0)).getDialog().findViewById(R.id.tv_loading_msg)).getText().toString());
        a.dismissLoadingDialog();
        idle();
        assertFalse(((LoadingDialog) dialogs.get(0)).isShowing());

        // The handler forwards to the fragment's handleMessage through a weak reference. Once that
        // reference is cleared, message 8 reaches nobody and lastMessage stays at 7.
        a.handler.sendEmptyMessage(7);
        idle();
        assertEquals(7, a.lastMessage);
        a.handler.weakReference.clear();
        a.handler.sendEmptyMessage(8);
        idle();
        assertEquals(7, a.lastMessage);
    }

    @Test
    public void adaptersShowOneNoNetworkRowOrTheirData() {
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Host.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // The instance initializer fills the multi adapter with two rows wrapped in BaseMultiData.
        // Its factory builds a Row for every view type.
        BaseMultiAdapter multi = new BaseMultiAdapter(list, (inflater, parent, type) -> new Row(inflater, parent)) {
            {
                dataList.add(new BaseMultiData<>("甲", 1));
                dataList.add(new BaseMultiData<>("乙", 1));
            }
        };
        Single single = new Single(list);
        for (RecyclerView.Adapter<BaseViewHolder.BaseViewHolderImpl> adapter : List.of(multi, single)) {
            // The multi adapter has two rows and Single has one. Row unwraps BaseMultiData, so the
            // first row reads 甲 for multi and 丙 for Single.
            assertEquals(adapter == multi ? 2 : 1, adapter.getItemCount());
            BaseViewHolder.BaseViewHolderImpl row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
            adapter.onBindViewHolder(row, 0);
            assertTrue(((TextView) row.itemView).getText().toString().matches("(甲|丙)"));
        }
        // The no-network flag replaces the data with a single row whose wrapper is a
        // NoNetViewHolder, whatever the data count.
        multi.setNoNetFlag(true);
        single.setNoNetFlag(true);
        for (RecyclerView.Adapter<BaseViewHolder.BaseViewHolderImpl> adapter : List.of(multi, single)) {
            assertEquals(1, adapter.getItemCount());
            BaseViewHolder.BaseViewHolderImpl row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
            adapter.onBindViewHolder(row, 0);
            assertTrue(row.getWrapper() instanceof NoNetViewHolder);
        }
    }

    public static class Host extends FragmentActivity {
        @Override
        protected void initViews() {
            // The container must carry the fragment_contrainer id, because showFragment places
            // fragments there and shown() looks them up by it.
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_contrainer);
            setContentView(container);
            super.initViews();
        }

        @Override
        protected void initViewObservers() {
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    @LayoutInject(R.layout.layout_no_network_notify)
    public static class A extends BaseFragment {
        /**
         * Holds the `what` of the last message delivered, and stays 0 until the first one arrives.
         */
        int lastMessage;

        @Override
        protected void initViewObservers() {
        }

        @Override
        public void handleMessage(Message msg) {
            lastMessage = msg.what;
        }
    }

    @LayoutInject(R.layout.layout_no_network_notify)
    public static class B extends A {
    }

    @LayoutInject(R.layout.layout_no_network_notify)
    public static class C extends A {
    }

    @LayoutInject(R.layout.layout_no_network_notify)
    public static class Row extends BaseViewHolder<Object> {
        public Row(android.view.LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
        }

        @Override
        public void showData(Object data) {
            ((TextView) itemView).setText(String.valueOf(data instanceof BaseMultiData ? ((BaseMultiData<?>) data).getData() : data));
        }
    }

    static class Single extends BaseSingleAdapter<Row, Object> {
        Single(RecyclerView list) {
            super(list);
            // The single row is added in the constructor, so the adapter has data before any
            // binding.
            dataList.add("丙");
        }
    }
}
