/*
 * Stand-in for the Matisse image picker library (see Matisse.java): the thumbnail engine that
 * Matisse's own screen would use; the system's picker draws its own thumbnails.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
