// Stand-in for the colour picker's ColorPickerView (com.flask.colorpicker): only the WHEEL_TYPE enum the app passes to the builder.
package com.flask.colorpicker;

public final class ColorPickerView {
    private ColorPickerView() {}

    public enum WHEEL_TYPE { CIRCLE }
}
