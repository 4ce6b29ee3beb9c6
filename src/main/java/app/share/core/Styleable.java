package app.share.core;

import com.solnevik.share.R;

/**
 * The custom attributes of the app's widgets, as declared in res/values/attrs.xml.
 */
public class Styleable {
    public static final int[] IconView = R.styleable.IconView;
    public static final int[] RatioImageView = R.styleable.RatioImageView;
    public static final int[] SelectView = R.styleable.SelectView;
}
