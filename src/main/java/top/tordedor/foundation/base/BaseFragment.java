/*
 * Subclasses supply the layout id, the view setup and the data loading. The lifecycle calls them
 * in turn: onCreateView inflates the layout, and onViewCreated runs initView, then EventBus
 * registration, then getData. onDestroyView undoes the registration, so subscriptions last only as
 * long as the view.
 */
package top.tordedor.foundation.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * 页面碎片基类：设置布局，初始化视图，注册 EventBus（没有 @Subscribe 方法的碎片不注册），再加载数据
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity mActivity;
    protected View mView;

    protected abstract int bindLayout();

    protected abstract void initView();

    protected abstract void getData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means the fragment can only be attached to an AppCompatActivity; any other host
        // throws ClassCastException.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(bindLayout(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // 没有 @Subscribe 方法，不接收事件
        }
        getData();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
