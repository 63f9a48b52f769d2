// Stand-in for Baidu Frontia's FrontiaApplication: the Application base class the push SDK asks for.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
