/*
 * A FragmentPagerAdapter that takes its page count and its fragments from a callback set through
 * setInterface. Until a callback is set, the count is 0. The callback is also told about each
 * object instantiateItem returns. Every page is reported as changed, so notifyDataSetChanged makes
 * the pager ask again for every page.
 */
package com.zallerix.kostina.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ZALLERIX_FragmentPagerAdapter extends FragmentPagerAdapter {

    public interface ZALLERIX_FragmentPagerAdapterCallback{
        void willInstantiateItem(Object result, int position);
        int willGetCount();
        Fragment willGetItem(int position);
    }

    private ZALLERIX_FragmentPagerAdapterCallback mInterface = null;

    public ZALLERIX_FragmentPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setInterface(ZALLERIX_FragmentPagerAdapterCallback anInterface){
        mInterface = anInterface;
    }

    @Override
    public int getCount() {
        if (mInterface != null){
            return mInterface.willGetCount();
        }
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (mInterface != null){
            return mInterface.willGetItem(position);
        }
        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The result may be a fragment the FragmentManager already holds rather than a new one
        // from getItem. Passing it to the callback lets the caller reach either kind.
        Object result = super.instantiateItem(container, position);

        if (mInterface != null){
            mInterface.willInstantiateItem(result, position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments by this ID, so a page at the same position reuses
        // the fragment already held.
        return position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, so the pager rebuilds its pages whenever the
        // data set changes.
        return POSITION_NONE;
    }
}
