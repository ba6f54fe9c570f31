// Stand-in for the com.zhihu.matisse picker, which no registry here serves: how thumbnails would be loaded.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
