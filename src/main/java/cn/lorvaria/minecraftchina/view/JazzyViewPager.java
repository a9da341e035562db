package cn.lorvaria.minecraftchina.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose pages move with a transition effect while swiping.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        /** Pages slide flat. */
        Standard,
        /** Pages turn about their inner edge like panels of a tablet. */
        Tablet,
        /** The page leaving shrinks, the page coming grows to full size. */
        ZoomIn
    }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(final TransitionEffect effect) {
        if (effect == TransitionEffect.Standard) {
            // With a null transformer pages slide flat again.
            setPageTransformer(false, null);
            return;
        }
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is -1 for the page fully left, 0 centered, 1 fully right; pages further
                // away are clamped and keep the end pose.
                float p = Math.max(-1f, Math.min(1f, position));
                if (effect == TransitionEffect.Tablet) {
                    // Each page turns about the edge that faces the center page.
                    page.setPivotX(p < 0 ? page.getWidth() : 0);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(30f * p);
                } else {
                    // Scale falls from 1 at the center to 0.7 one page away; halfway gives 0.85.
                    float scale = 1f - 0.3f * Math.abs(p);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            }
        });
    }
}
