package com.obdavo.texttovoiceconverterreadaloudly2018;

import android.content.Context;

public class DERDARK_StartActivity {

    // Scales dp by the display's density. For example, 50 dp at density 2.0 gives 100 px.
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
