package com.selvaren.ghostinphotofreeeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.ghost.editor.callbacks.ElementChangeListener;

import com.selvaren.ghostinphotofreeeditor.activities.PhotoEditorActivity;

/**
 * The only purpose of having a custom relative layout is to override its dispatchTouchEvent method.
 * This method is triggered prior to the onTouch methods of any element inside the parent layout that
 * fires it. Touches are only passed on while the guide is on screen at one of the steps that expect
 * the user to interact; on the earlier guide steps a touch dismisses the guide instead.
 */
public class RelativeLayoutCustom extends RelativeLayout {


    /**
     * Must be a PhotoEditorActivity, because dispatchTouchEvent casts it to one. While it is null,
     * every touch is dropped.
     */
    public ElementChangeListener touchListener = null;

    public RelativeLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isTouchAllowed = false;

        if (touchListener != null) {
            PhotoEditorActivity act = (PhotoEditorActivity) touchListener;

            View guide = act.guideLayout;
            // Children get touches only while the guide is visible on step 4, 5, 6 or 7. Every
            // other case consumes nothing and forwards nothing.
            if (guide.getVisibility() == View.VISIBLE &&
                    (act.currentGuideStep == 5 || act.currentGuideStep == 6 ||
                            act.currentGuideStep == 7 || act.currentGuideStep == 4)) {
                isTouchAllowed = true;
            }
            else if (guide.getVisibility() == View.VISIBLE &&
                    (act.currentGuideStep == 2 || act.currentGuideStep == 3)) {
                // On steps 2 and 3 the touch only dismisses the guide. isTouchAllowed stays false,
                // so this same touch is still withheld from the children.
                act.dismissGuide();
            }
        }

        if (isTouchAllowed == true) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setDispachTouchEventListener(ElementChangeListener touch) {
        touchListener = touch;
    }
}
