// Stand-in for the com.zhihu.matisse picker, which no registry here serves: the Glide thumbnail engine the app
// names. The system picker that the stand-in opens draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
