// Stand-in for the Cocos2d-x engine's script bridge, which is not rebuilt here: there is no script
// engine, so each script that reaches the script side is logged under this class's name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
