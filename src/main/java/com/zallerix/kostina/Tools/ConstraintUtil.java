package com.zallerix.kostina.Tools;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Changes the constraints of a ConstraintLayout's children in code:
 * begin() copies the current constraints, the editor changes them, commit() applies them.
 * ConstraintSet needs every child of the layout to have an id.
 */
public class ConstraintUtil {

    private ConstraintLayout mLayout;

    public ConstraintUtil(ConstraintLayout layout) {
        mLayout = layout;
    }

    public ConstraintBegin begin() {
        ConstraintSet set = new ConstraintSet();
        // Copies the constraints the children have now; later changes to the layout are not seen
        // by this set.
        set.clone(mLayout);
        return new ConstraintBegin(set);
    }

    /**
     * An inner class, so commit can reach the outer mLayout.
     */
    public class ConstraintBegin {

        private final ConstraintSet mSet;

        ConstraintBegin(ConstraintSet set) {
            mSet = set;
        }

        /**
         * Drops every constraint of the views, including their size, which becomes 0dp
         * (match constraints).
         */
        public ConstraintBegin clear(int... viewIds) {
            for (int viewId : viewIds) {
                mSet.clear(viewId);
            }
            return this;
        }

        public ConstraintBegin Start_toStartOf(int viewId, int anchorId) {
            // anchorId may be ConstraintSet.PARENT_ID to attach to the layout itself.
            mSet.connect(viewId, ConstraintSet.START, anchorId, ConstraintSet.START);
            return this;
        }

        public ConstraintBegin End_toEndOf(int viewId, int anchorId) {
            mSet.connect(viewId, ConstraintSet.END, anchorId, ConstraintSet.END);
            return this;
        }

        public ConstraintBegin Top_toTopOf(int viewId, int anchorId) {
            mSet.connect(viewId, ConstraintSet.TOP, anchorId, ConstraintSet.TOP);
            return this;
        }

        public ConstraintBegin Bottom_toBottomOf(int viewId, int anchorId) {
            mSet.connect(viewId, ConstraintSet.BOTTOM, anchorId, ConstraintSet.BOTTOM);
            return this;
        }

        /**
         * For example "h,16:10": the height follows the width.
         */
        public ConstraintBegin setDimensionRatio(int viewId, String ratio) {
            mSet.setDimensionRatio(viewId, ratio);
            return this;
        }

        public void commit() {
            // Applies the whole set to the layout's children. Children whose ids are not in the
            // set are left out of it.
            mSet.applyTo(mLayout);
        }
    }
}
