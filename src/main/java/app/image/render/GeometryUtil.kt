package app.image.render

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicResize
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.EditorInfo

import app.fireworks.BrushSettings

import drawing.IconPainter

import f4.a0_2
import f4.a1_2
import f4.b0_2
import f4.m0_2
import f4.p_2
import f4.q0_2
import f4.q_2
import f4.t_2
import f4.x_2
import f4.z_2

import app.settings.ModeState

import h4.s

import imaging.BitmapBuffer
import imaging.ShapeStyle

import j0.u0_2

import jp.eltabex.android.glittereditor.R

import kotlin.math.max
import kotlin.math.min

import r3.Continuation
import r3.h_2
import r3.i_2

import t.g_2

import u.m_2

import app.image.AppUtils

import x3.k_2
import x3.o_2

/**
 * Holds shared helpers in its companion. Subclasses supply onResult and onError, and the two u0_2
 * callbacks do nothing.
 */
abstract class GeometryUtil : u0_2 {
    abstract fun onResult(state: p1.h_2)

    abstract fun onError(error: Throwable)

    override fun b(view: View) {
    }

    override fun c() {
    }

    companion object {
        @JvmField
        var sequenceNumber: Long = 0
        @JvmField
        var scale = 1f
        @JvmField
        val closedEmptyMarker = s1.f_2("CLOSED_EMPTY", 21)
        @JvmField
        val gridSizes = intArrayOf(13, 10, 8, 10, 10, 10, 10, 10, 6)
        /**
         * Compared by identity in updateThreadContext, restoreThreadContext and resumeDispatched.
         */
        @JvmField
        val noThreadElementsMarker = s1.f_2("NO_THREAD_ELEMENTS", 21)
        @JvmField
        val emptyStrings = arrayOf<String>()
        @JvmField
        val sharedMeasure = u.b_2()
        @JvmField
        val emptyArray = arrayOf<Any?>()

        /**
         * Builds dst from srcBuffer and combines it with a copy of overlay. The result is then
         * resampled bicubically into both lower and upper at their own sizes.
         */
        @JvmStatic
        fun scaleIntoTarget(ctx: Context, dst: BitmapBuffer, lower: BitmapBuffer, upper: BitmapBuffer, overlay: BitmapBuffer, srcBuffer: BitmapBuffer) {
            dst.allocate(srcBuffer.width, srcBuffer.height, 1)
            jp.eltabex.android.a.b_2.i(dst.data, srcBuffer.data, srcBuffer.width, srcBuffer.height)
            val scaled = BitmapBuffer()
            scaled.copyFrom(overlay)
            jp.eltabex.android.a.b_2.k(scaled.data, dst.data, scaled.width, scaled.height)

            val rs = t_2.D(ctx)
            val resize = ScriptIntrinsicResize.create(rs)
            val target = t_2.C(rs, Element.RGBA_8888(rs), srcBuffer.width, srcBuffer.height)
            // target has srcBuffer's size but is filled from scaled, which has overlay's size, so
            // the two must match.
            target.copyFrom(scaled.data)
            resize.setInput(target)
            val bicubicLower = t_2.C(rs, Element.RGBA_8888(rs), lower.width, lower.height)
            resize.forEach_bicubic(bicubicLower)
            t_2.G(lower, bicubicLower, lower.width, lower.height, 4)
            val bicubicUpper = t_2.C(rs, Element.RGBA_8888(rs), upper.width, upper.height)
            resize.forEach_bicubic(bicubicUpper)
            t_2.G(upper, bicubicUpper, upper.width, upper.height, 4)
        }

        /**
         * Hands the image pair (dst, src) and the mask pair (srcRect, mask) to d_2.g at rect's
         * top-left. Either pair may be absent, and nothing happens if neither is valid.
         */
        @JvmStatic
        fun copyRegionFromPair(dst: BitmapBuffer?, src: BitmapBuffer?, srcRect: BitmapBuffer?, mask: BitmapBuffer?, rect: Rect) {
            var dstBytes: ByteArray? = null
            var srcRectBytes: ByteArray? = null
            var srcBytes: ByteArray? = null
            var maskBytes: ByteArray? = null
            var dstW = 0
            var dstH = 0
            var srcW = 0
            var srcH = 0
            var valid = false

            // src must be non-null whenever dst is valid.
            if (dst != null && dst.isValid() && src!!.isValid()) {
                valid = true
                dstBytes = dst.data
                srcBytes = src.data
                dstW = dst.width
                dstH = dst.height
                srcW = src.width
                srcH = src.height
            }
            // The sizes come from the mask pair when it is valid, so both pairs need equal sizes
            // when both are used.
            if (srcRect != null && srcRect.isValid() && mask != null && mask.isValid()) {
                valid = true
                srcRectBytes = srcRect.data
                maskBytes = mask.data
                dstW = srcRect.width
                dstH = srcRect.height
                srcW = mask.width
                srcH = mask.height
            }
            if (valid) {
                jp.eltabex.android.a.d_2.g(rect.left, rect.top, dstBytes, srcBytes, srcRectBytes, maskBytes, dstW, dstH, srcW, srcH)
            }
        }

        @JvmStatic
        fun restoreThreadContext(context: h_2, oldState: Any?) {
            // The marker means updateThreadContext installed nothing, so there is nothing to
            // restore.
            if (oldState === noThreadElementsMarker) return
            if (oldState !is s) {
                val element = context.f(null, r3.c_2.k) as a1_2
                a3.b_2.m(element)
                throw NullPointerException()
            }
            val elements = oldState.b
            val lastIndex = elements.size - 1
            if (lastIndex >= 0) {
                val element = elements[lastIndex]
                throw NullPointerException()
            }
        }

        /**
         * Resumes cont with the future's outcome, wrapped by p3.b_2 when the future holds an
         * exception.
         */
        @JvmStatic
        fun resumeDispatched(future: z_2, cont: Continuation, undispatched: Boolean) {
            val state = future.h()
            val exceptionOrNull = future.e(state)
            val result: Any? = if (exceptionOrNull != null) {
                p3.b_2(exceptionOrNull)
            } else {
                future.f(state)
            }
            // An undispatched resume runs on this thread. The caller's context is installed for
            // the call and restored in finally, even if the resume throws.
            if (undispatched) {
                val dcont = cont as h4.e_2
                val callerFrame = dcont.h
                val uCtx = callerFrame.context
                val threadArr = updateThreadContext(uCtx, dcont.j)
                if (threadArr !== noThreadElementsMarker) {
                    ColorMath.resumeUndispatched(callerFrame, uCtx)
                }
                try {
                    dcont.h.c(result)
                } finally {
                    restoreThreadContext(uCtx, threadArr)
                }
            } else {
                cont.c(result)
            }
        }

        /**
         * Stores text and selection under the EditorInfoCompat extras keys, creating extras if
         * absent. The text is copied into a SpannableStringBuilder, and null text stores null.
         */
        @JvmStatic
        fun setSurroundingText(outAttrs: EditorInfo, text: CharSequence?, start: Int, end: Int) {
            if (outAttrs.extras == null) {
                outAttrs.extras = Bundle()
            }
            val builder = if (text != null) SpannableStringBuilder(text) else null
            outAttrs.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder)
            outAttrs.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", start)
            outAttrs.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", end)
        }

        /**
         * Places a child held by both horizontal anchors, splitting the leftover space by its bias
         * c0, then continues resolution from the child.
         */
        @JvmStatic
        fun centerHorizontally(depth: Int, child: t.e_2, measureState: m_2, end: Boolean) {
            var pos = child.c0
            val leftAnchor = child.H
            var left = leftAnchor.f.c()
            val rightAnchor = child.J
            var right = rightAnchor.f.c()
            val end2 = leftAnchor.d() + left
            val end3 = right - rightAnchor.d()
            // When both anchors resolve to the same position, the bias is forced to 0.5 and the
            // margins are ignored, so the child is centered on that point.
            if (left == right) {
                pos = 0.5f
            } else {
                left = end2
                right = end3
            }
            val w = child.n()
            var available = right - left - w
            if (left > right) {
                available = left - right - w
            }
            // Rounds half up only when there is spare room; otherwise the offset truncates toward
            // zero. Example: left 0, right 100, width 40, bias 0.5 gives 0.5 * 60 + 0.5 = 30.5, so
            // the child spans 30 to 70.
            val start = (if (available > 0) pos * available + 0.5f else pos * available).toInt() + left
            // With reversed anchors (left greater than right), the child's other edge is start - w
            // instead of start + w.
            child.E(start, if (left > right) start - w else start + w)
            applyHorizontalConstraints(depth + 1, child, measureState, end)
        }

        /**
         * Sizes and places chainHelper between its resolved left and right anchors. Nothing
         * happens when the right edge lies left of the left edge.
         */
        @JvmStatic
        fun applyChainRight(depth: Int, child: t.e_2, measureState: m_2, chainHelper: t.e_2, end: Boolean) {
            val pos = chainHelper.c0
            val left = chainHelper.H.f.c() + chainHelper.H.d()
            val right = chainHelper.J.f.c() - chainHelper.J.d()
            if (right >= left) {
                var w = chainHelper.n()
                // When f0 is 8 the width stays n() unchanged.
                if (chainHelper.f0 != 8) {
                    val behaviour = chainHelper.r_3
                    // An r_3 of 2 takes c0 * 0.5 of the width of child (or child.S when child is
                    // not a t.f_2), and 0 fills the whole gap. The result is then clamped below by
                    // u, and above by v only when v is positive.
                    if (behaviour == 2) {
                        val parentWidth = (if (child !is t.f_2) child.S else child).n()
                        w = (chainHelper.c0 * 0.5f * parentWidth).toInt()
                    } else if (behaviour == 0) {
                        w = right - left
                    }
                    w = max(chainHelper.u, w)
                    val maxWidth = chainHelper.v
                    if (maxWidth > 0) {
                        w = min(maxWidth, w)
                    }
                }
                // Example: left 0, right 100, width 40, bias 0.5 gives 0 + (30 + 0.5).toInt() =
                // 30, so the span is 30 to 70.
                val sp = left + (pos * (right - left - w) + 0.5f).toInt()
                chainHelper.E(sp, w + sp)
                applyHorizontalConstraints(depth + 1, chainHelper, measureState, end)
            }
        }

        @JvmStatic
        fun centerVertically(depth: Int, child: t.e_2, measureState: m_2) {
            var vPos = child.d0
            val topAnchor = child.I
            var top = topAnchor.f.c()
            val bottomAnchor = child.K
            var bottom = bottomAnchor.f.c()
            val top2 = topAnchor.d() + top
            val bottom2 = bottom - bottomAnchor.d()
            if (top == bottom) {
                vPos = 0.5f
            } else {
                top = top2
                bottom = bottom2
            }
            val h = child.i()
            var space = bottom - top - h
            if (top > bottom) {
                space = top - bottom - h
            }
            val bias = (if (space > 0) vPos * space + 0.5f else vPos * space).toInt()
            var top3 = top + bias
            var bottom3 = top3 + h
            // With reversed anchors, the bias is taken from top in the other direction and the
            // child extends upwards from there.
            if (top > bottom) {
                top3 = top - bias
                bottom3 = top3 - h
            }
            child.F(top3, bottom3)
            applyVerticalConstraints(depth + 1, child, measureState)
        }

        /**
         * Vertical counterpart of applyChainRight, using d0, s, x and y. An s of 2 scales the
         * height of child or child.S by d0 * 0.5.
         */
        @JvmStatic
        fun applyChainBottom(depth: Int, child: t.e_2, measureState: m_2, chainHelper: t.e_2) {
            val pos = chainHelper.d0
            val top = chainHelper.I.f.c() + chainHelper.I.d()
            val bottom2 = chainHelper.K.f.c() - chainHelper.K.d()
            if (bottom2 >= top) {
                var h = chainHelper.i()
                if (chainHelper.f0 != 8) {
                    val behaviour = chainHelper.s
                    if (behaviour == 2) {
                        h = (pos * 0.5f * (if (child !is t.f_2) child.S else child).i()).toInt()
                    } else if (behaviour == 0) {
                        h = bottom2 - top
                    }
                    h = max(chainHelper.x, h)
                    val maxHeight = chainHelper.y
                    if (maxHeight > 0) {
                        h = min(maxHeight, h)
                    }
                }
                val sp = top + (pos * (bottom2 - top - h) + 0.5f).toInt()
                chainHelper.F(sp, h + sp)
                applyVerticalConstraints(depth + 1, chainHelper, measureState)
            }
        }

        @JvmStatic
        fun readCounter(ct: h_2): Any {
            return ct.f(0, r3.c_2.j)!!
        }

        /**
         * Copies a collection into a new Object array whose length matches the elements the
         * iterator returned, even if the size changes while iterating. A reported size of zero
         * returns the shared empty array without iterating.
         */
        @JvmStatic
        fun toArrayCollection(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            var result: Array<Any?> = emptyArray
            if (size != 0) {
                val it = collection.iterator()
                if (it.hasNext()) {
                    result = arrayOfNulls<Any?>(size)
                    var i = 0
                    while (true) {
                        val next = i + 1
                        result[i] = it.next()
                        if (next >= result.size) {
                            if (!it.hasNext()) {
                                return result
                            }
                            // Grows the array by about half when the iterator yields more than the
                            // reported size, e.g. next = 10 gives (31 ushr 1) = 15. If that sum
                            // overflows, the length is capped at 2147483645, and a collection
                            // already at the cap raises OutOfMemoryError.
                            var newSize = (next * 3 + 1) ushr 1
                            if (newSize <= next) {
                                newSize = 2147483645
                                if (next >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                            }
                            result = result.copyOf(newSize)
                        } else if (!it.hasNext()) {
                            // The iterator ended before the reported size, so the array is trimmed
                            // to the count actually read.
                            return result.copyOf(next)
                        }
                        i = next
                    }
                }
            }
            return result
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun toTypedArrayCollection(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            val size = collection.size
            var i = 0
            // With nothing to copy, the first slot is nulled so a reader stopping at null sees no
            // elements.
            if (size == 0) {
                if (array.isNotEmpty()) {
                    array[0] = null
                }
            } else {
                val it = collection.iterator()
                if (it.hasNext()) {
                    var result = if (size <= array.size) {
                        array
                    } else {
                        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                    }
                    while (true) {
                        val next = i + 1
                        result[i] = it.next()
                        if (next >= result.size) {
                            if (!it.hasNext()) {
                                return result
                            }
                            var newSize = (next * 3 + 1) ushr 1
                            if (newSize <= next) {
                                newSize = 2147483645
                                if (next >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                            }
                            result = result.copyOf(newSize)
                        } else if (!it.hasNext()) {
                            // Only the caller's own array gets the null terminator; a grown or
                            // newly allocated array is trimmed instead.
                            if (result === array) {
                                array[next] = null
                                return array
                            }
                            return result.copyOf(next)
                        }
                        i = next
                    }
                }
                if (array.isNotEmpty()) {
                    array[0] = null
                }
            }
            return array
        }

        /**
         * Copies rect out of src and/or mask into dst and maskDst, each reallocated to rect's size
         * with 4 per pixel. Returns false for an empty rect, a failed allocation, or no valid
         * source. dst must be non-null when src is valid.
         */
        @JvmStatic
        fun extractRegion(dst: BitmapBuffer?, src: BitmapBuffer?, maskDst: BitmapBuffer?, mask: BitmapBuffer?, rect: Rect): Boolean {
            if (rect.width() > 0 && rect.height() > 0) {
                var dstBytes: ByteArray? = null
                var srcBytes: ByteArray? = null
                var maskDstBytes: ByteArray? = null
                var maskBytes: ByteArray? = null
                var dstW = 0
                var dstH = 0
                var srcW = 0
                var srcH = 0
                var valid = false

                if (src != null && src.isValid()) {
                    dst!!.allocate(rect.width(), rect.height(), 4)
                    if (!dst.isValid()) {
                        return false
                    }
                    dstBytes = dst.data
                    srcBytes = src.data
                    dstW = dst.width
                    dstH = dst.height
                    srcW = src.width
                    srcH = src.height
                    valid = true
                }
                if (maskDst != null && mask != null && mask.isValid()) {
                    maskDst.allocate(rect.width(), rect.height(), 4)
                    if (!maskDst.isValid()) {
                        return false
                    }
                    maskDstBytes = maskDst.data
                    maskBytes = mask.data
                    dstW = maskDst.width
                    dstH = maskDst.height
                    srcW = mask.width
                    srcH = mask.height
                    valid = true
                }
                if (valid) {
                    jp.eltabex.android.a.d_2.h(rect.left, rect.top, dstBytes, srcBytes, maskDstBytes, maskBytes, dstW, dstH, srcW, srcH)
                    return true
                }
            }
            return false
        }

        /**
         * Returns the value that restoreThreadContext expects back. A count of 0 yields
         * noThreadElementsMarker, meaning nothing was installed. A given oldCount saves reading
         * the count again.
         */
        @JvmStatic
        fun updateThreadContext(context: h_2, oldCount: Any?): Any? {
            val side = oldCount ?: readCounter(context)
            val result: Any?
            if (side === 0) {
                result = noThreadElementsMarker
            } else {
                if (side !is Int) {
                    a3.b_2.m(side)
                    throw NullPointerException()
                }
                result = context.f(s(context, side), r3.c_2.l)
            }
            return result
        }

        /**
         * Walks the widgets attached to widget's top, bottom and baseline anchors depth first,
         * giving each a vertical position from the resolved anchor. It then sets n, so a finished
         * widget returns at once on later calls.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun applyVerticalConstraints(depth: Int, widget: t.e_2, measureState: m_2) {
            if (widget.n) {
                return
            }
            // A measurable widget is measured first, because the placements below use its height
            // i().
            if (widget !is t.f_2 && widget.w() && isFlexible(widget)) {
                t.f_2.Q(widget, measureState, u.b_2())
            }
            val topAnchor = widget.g(t.c_2.TOP)
            val bottomAnchor = widget.g(t.c_2.BOTTOM)
            val v0 = topAnchor.c()
            val v3 = bottomAnchor.c()

            val topTargets = topAnchor.a
            if (topTargets != null && topAnchor.c) {
                for (vdest in topTargets as HashSet<t.d_2>) {
                    val child = vdest.d
                    val nextDepth = depth + 1
                    val canMeasure = isFlexible(child)
                    if (child.w() && canMeasure) {
                        t.f_2.Q(child, measureState, u.b_2())
                    }
                    val childTop = child.I
                    val childBottom = child.K
                    // both ends of the child are attached to resolved anchors
                    val hasY = vdest === childTop && childBottom.f != null && childBottom.f.c ||
                        vdest === childBottom && childTop.f != null && childTop.f.c
                    // When o0[1] is 3 and the child cannot be measured, it is placed through
                    // applyChainBottom only if every listed condition holds. Otherwise it is
                    // skipped here.
                    val chainedVH = child.o0[1]
                    if (chainedVH == 3 && !canMeasure) {
                        if (chainedVH == 3 && child.y >= 0 && child.x >= 0 &&
                            (child.f0 == 8 || child.s == 0 && child.V == 0.0f) && !child.v() && hasY && !child.v()
                        ) {
                            applyChainBottom(nextDepth, widget, measureState, child)
                        }
                        continue
                    }
                    if (child.w()) {
                        continue
                    }
                    // A child held only by its top goes below this anchor at its margin and keeps
                    // its own height.
                    if (vdest === childTop && childBottom.f == null) {
                        val v1 = childTop.d() + v0
                        child.F(v1, child.i() + v1)
                    } else {
                        // A child held by both anchors is centered by bias once both ends are
                        // resolved; otherwise it is skipped.
                        if (vdest !== childBottom || childTop.f != null) {
                            if (hasY && !child.v()) {
                                centerVertically(nextDepth, child, measureState)
                            }
                            continue
                        }
                        // A child held only by its bottom is placed so that its bottom sits one
                        // margin above this anchor.
                        val v6 = v0 - childBottom.d()
                        child.F(v6 - child.i(), v6)
                    }
                    applyVerticalConstraints(nextDepth, child, measureState)
                }
            }

            // For g_2 widgets only the top anchor is propagated, and n stays unset.
            if (widget is g_2) {
                return
            }

            // The same rules as the top pass apply, measured from the bottom position v3.
            val bottomTargets = bottomAnchor.a
            if (bottomTargets != null && bottomAnchor.c) {
                for (vDest in bottomTargets as HashSet<t.d_2>) {
                    val child = vDest.d
                    val nextDepth = depth + 1
                    val canMeasure = isFlexible(child)
                    if (child.w() && canMeasure) {
                        t.f_2.Q(child, measureState, u.b_2())
                    }
                    val childTop = child.I
                    val childBottom = child.K
                    val hasY = vDest === childTop && childBottom.f != null && childBottom.f.c ||
                        vDest === childBottom && childTop.f != null && childTop.f.c
                    val chainedVW = child.o0[1]
                    if (chainedVW == 3 && !canMeasure) {
                        if (chainedVW == 3 && child.y >= 0 && child.x >= 0 &&
                            (child.f0 == 8 || child.s == 0 && child.V == 0.0f) && (!child.v() && hasY && !child.v())
                        ) {
                            applyChainBottom(nextDepth, widget, measureState, child)
                        }
                        continue
                    }
                    if (child.w()) {
                        continue
                    }
                    if (vDest === childTop && childBottom.f == null) {
                        val v6 = childTop.d() + v3
                        child.F(v6, child.i() + v6)
                    } else {
                        if (vDest !== childBottom || childTop.f != null) {
                            if (hasY && !child.v()) {
                                centerVertically(nextDepth, child, measureState)
                            }
                            continue
                        }
                        val v4 = v3 - childBottom.d()
                        child.F(v4 - child.i(), v4)
                    }
                    applyVerticalConstraints(nextDepth, child, measureState)
                }
            }

            val baselineAnchor = widget.g(t.c_2.BASELINE)
            if (baselineAnchor.a != null && baselineAnchor.c) {
                val vBaseline = baselineAnchor.c()
                for (vDest in baselineAnchor.a as HashSet<t.d_2>) {
                    val vMain = vDest.d
                    val nextDepth = depth + 1
                    val canMeasure = isFlexible(vMain)
                    if (vMain.w() && canMeasure) {
                        t.f_2.Q(vMain, measureState, u.b_2())
                    }
                    if (vMain.o0[1] == 3 && !canMeasure || vMain.w()) {
                        continue
                    }
                    val childBaseline = vMain.L
                    if (vDest === childBaseline) {
                        val posBaseline = vDest.d() + vBaseline
                        // Only when E holds is the child moved: top = baseline - Z and bottom =
                        // top + U, e.g. baseline 100, Z 12, U 40 gives 88 to 128. Recursion runs
                        // either way.
                        if (vMain.E) {
                            val posTop = posBaseline - vMain.Z
                            val posBottom = vMain.U + posTop
                            vMain.Y = posTop
                            vMain.I.i(posTop)
                            vMain.K.i(posBottom)
                            childBaseline.i(posBaseline)
                            vMain.l = true
                        }
                        applyVerticalConstraints(nextDepth, vMain, measureState)
                    }
                }
            }

            widget.n = true
        }

        /**
         * Resolves the package that owns a known resource id. It falls back to context.packageName
         * when that id does not resolve.
         */
        @JvmStatic
        fun getResourcePackage(context: Context): String {
            try {
                return context.resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
            } catch (e: Resources.NotFoundException) {
                return context.packageName
            }
        }

        /**
         * Skips the call when both are the same object, so a throwable is never attached to
         * itself.
         */
        @JvmStatic
        fun addSuppressedSafely(cause: Throwable, suppressed: Throwable) {
            if (cause !== suppressed) {
                u3.c_2.a.a(cause, suppressed)
            }
        }

        /**
         * Blurs bitmap by radius and replaces buffer's contents with a fresh width * height * 4
         * byte array, e.g. 100 x 50 gives 20000 bytes.
         */
        @JvmStatic
        fun blurBitmapInto(context: Context, buffer: BitmapBuffer, width: Int, height: Int, bitmap: Bitmap, radius: Float) {
            val rs = t_2.D(context)
            val ex = Element.U8(rs)
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8(rs))
            val target = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1)
            target.copyFrom(bitmap)
            val result = t_2.F(rs, null, blur, target, width, height, radius, ex)
            val temp = ByteArray(result.bytesSize)
            buffer.width = width
            buffer.height = height
            buffer.byteCount = width * height * 4
            // data is assigned first, and copyTo then fills that same array.
            buffer.data = temp
            result.copyTo(temp)
        }

        /**
         * Creates an x_2 coroutine in scope's context and starts block according to the mode from
         * r.g_2.b(1).
         */
        @JvmStatic
        fun startCoroutine(scope: h4.b_2, block: o_2): x_2 {
            var added: h_2 = i_2.d
            val initial = false
            var scopeContext: h_2 = scope.d
            val hasCopyable = scopeContext.f(initial, r3.c_2.i) as Boolean
            val addedHasCopyable = initial
            // Copyable elements of the scope context are folded in through leftover before the
            // merge with the added context.
            if (hasCopyable || addedHasCopyable) {
                val leftover = y3.h_2()
                leftover.d = added
                scopeContext = scopeContext.f(added, f4.m_2(leftover)) as h_2
                if (addedHasCopyable) {
                    leftover.d = (leftover.d as h_2).f(added, r3.c_2.h)
                }
                added = leftover.d as h_2
            }
            val combined = scopeContext.e(added)
            val dispatcher = a0_2.a
            // A dispatcher is added only when the merged context has nothing under a.a_2.g, the
            // same key that intercepted() reads.
            val newContext = if (combined !== dispatcher && combined.d(a.a_2.g) == null) combined.e(dispatcher) else combined
            val coroutine = x_2(newContext, true)
            val mode = r.g_2.b(1)
            val unit = p3.e_2.a
            // Mode 0 starts through t_2.L. A failure completes the coroutine with it and is then
            // rethrown to the caller.
            if (mode != 0) {
                // Mode 1 starts nothing here, and the coroutine is returned as created.
                if (mode != 1) {
                    if (mode != 2) {
                        if (mode != 3) {
                            // Any mode other than 0 to 3 throws.
                            throw e1.c_2()
                        }
                        // Mode 3 runs block at once on this thread inside the coroutine's thread
                        // context, which is restored before the outcome is examined. A suspended
                        // block returns the coroutine; otherwise the result or the caught
                        // exception completes it.
                        var outcome: Any? = null
                        try {
                            val coroutineContext = coroutine.f
                            val oldState = updateThreadContext(coroutineContext, null)
                            try {
                                checkFunction2(block)
                                outcome = block.d(coroutine, coroutine)
                            } finally {
                                restoreThreadContext(coroutineContext, oldState)
                            }
                            if (outcome === s3.a_2.COROUTINE_SUSPENDED) {
                                return coroutine
                            }
                        } catch (e: Throwable) {
                            outcome = p3.b_2(e)
                        }
                        coroutine.c(outcome)
                    } else {
                        // Mode 2 resumes the intercepted continuation with unit.
                        intercepted(createCoroutineUnintercepted(coroutine, coroutine, block)).c(unit)
                    }
                }
            } else {
                try {
                    t_2.L(intercepted(createCoroutineUnintercepted(coroutine, coroutine, block)), null)
                } catch (e: Throwable) {
                    coroutine.c(p3.b_2(e))
                    throw e
                }
            }
            return coroutine
        }

        /**
         * Throws a ClassCastException, worded like a failed cast to Function2, when f2's arity is
         * not 2. A y3.c_2 reports its own arity, a c4.b_2 counts as 0 and a k_2 as 1, and null
         * passes.
         */
        @JvmStatic
        fun checkFunction2(f2: o_2?) {
            if (f2 != null) {
                val arity = if (f2 is y3.c_2) {
                    f2.a()
                } else if (f2 is c4.b_2) {
                    0
                } else if (f2 is k_2) {
                    1
                } else {
                    2
                }
                if (arity != 2) {
                    val error = ClassCastException(f2.javaClass.name + " cannot be cast to kotlin.jvm.functions.Function2")
                    ColorMath.sanitizeStackTrace(GeometryUtil::class.java.name, error)
                    throw error
                }
            }
        }

        /**
         * Reports whether widget's size can be fixed now. An axis qualifies when its o0 value is 1
         * or 2, when x() or y() holds, or when it is 3 and the listed r_3/s, V and q/r checks
         * pass. Both axes must qualify, except that with a positive V one is enough.
         */
        @JvmStatic
        fun isFlexible(widget: t.e_2): Boolean {
            val behaviours = widget.o0
            val widthDim = behaviours[0]
            val heightDim = behaviours[1]
            val parent = widget.S
            val container: t.e_2? = if (parent != null) parent as t.f_2 else null
            if (container != null) {
                val parentWidthDim = container.o0[0]
            }
            if (container != null) {
                val parentHeightDim = container.o0[1]
            }

            val hasW = !(widthDim != 1 && !widget.x() && widthDim != 2 &&
                (widthDim != 3 || widget.r_3 != 0 || widget.V != 0f || !widget.q(0)) &&
                (widthDim != 3 || widget.r_3 != 1 || !widget.r(0, widget.n())))

            val hasState = !(heightDim != 1 && !widget.y() && heightDim != 2 &&
                (heightDim != 3 || widget.s != 0 || widget.V != 0f || !widget.q(1)) &&
                (heightDim != 3 || widget.s != 1 || !widget.r(1, widget.i())))

            if (widget.V > 0.0f && (hasW || hasState)) {
                return true
            }
            return hasW && hasState
        }

        /**
         * Draws a centered circle into an ALPHA_8 bitmap and blurs it into imBuf. It returns
         * without touching imBuf when the bitmap cannot be created.
         */
        @JvmStatic
        fun drawShadowCircle(context: Context, imBuf: BitmapBuffer, width: Int, height: Int, style: Int) {
            val bmp = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ALPHA_8) ?: return

            // Style 0 gives strength 0.05 and style 1 gives 0.1, both with radius 0.2 and blur
            // factor 2. Style 2 gives 0.2 with radius 0.25 and blur factor 2. Style 4 gives 0.5
            // and any other style 0.3, both with radius 0.45 and blur factor 1.
            var radiusScale = 0.2f
            var blurScale = 2.0f
            val strength: Float
            if (style != 0) {
                if (style != 1) {
                    if (style != 2) {
                        blurScale = 1.0f
                        strength = if (style != 4) 0.3f else 0.5f
                        radiusScale = 0.45f
                    } else {
                        strength = 0.2f
                        radiusScale = 0.25f
                    }
                } else {
                    strength = 0.1f
                }
            } else {
                strength = 0.05f
            }

            val cx = width * 0.5f
            val cy = height * 0.5f
            // Radius follows width only, e.g. width 200 and style 0 give radius 20 and blur radius
            // 40.
            val radius = radiusScale * cx

            val canvas = Canvas(bmp)
            val paint = Paint()
            paint.color = ColorMath.withAlpha(strength, -0x1)
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            canvas.drawCircle(cx, cy, radius, paint)

            val rs = t_2.D(context)
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8(rs))
            t_2.G(
                imBuf,
                t_2.F(
                    rs, ScriptIntrinsicResize.create(rs), blur,
                    Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, 1), width, height,
                    radius * blurScale, Element.U8(rs)
                ),
                width, height, 1
            )
            AppUtils.recycleBitmap(bmp)
        }

        @JvmStatic
        fun createCoroutineUnintercepted(receiver: Any?, completion: Continuation, block: o_2): Continuation {
            return (block as t3.a_2).e(completion)
        }

        /**
         * Builds an ARGB_8888 bitmap from the mask file (or its fallback) and overlays resized to
         * match. Returns null when neither mask file loads, overlayFileName1 does not load, or the
         * bitmap cannot be created.
         */
        @JvmStatic
        fun loadFilteredBitmap(
            context: Context,
            maskFileName: String,
            fallbackMaskFileName: String,
            overlayFileName1: String,
            overlayMaskFileName: String,
            overlayFileName2: String,
            opMode: Int,
            params: ModeState
        ): Bitmap? {
            val maskResult = AppUtils.loadStateFile(context, maskFileName)
            // The fallback is read only when the primary is invalid, and using it resets the op
            // mode to 0.
            val fallbackResult = if (maskResult.isValid()) null else AppUtils.loadStateFile(context, fallbackMaskFileName)
            val foreBuf: BitmapBuffer
            var effectiveOpMode = opMode
            if (maskResult.isValid()) {
                foreBuf = maskResult
            } else if (fallbackResult!!.isValid()) {
                foreBuf = fallbackResult
                effectiveOpMode = 0
            } else {
                return null
            }

            val params5 = floatArrayOf(params.brightness, params.contrast, params.saturation, params.hue, params.gamma, params.sharpness)
            var maskMode = effectiveOpMode
            // Bit 32 is added to the mode when sharpness is positive.
            if (params.sharpness > 0.0) {
                maskMode = maskMode or 32
            }
            jp.eltabex.android.a.d_2.e(foreBuf.data, foreBuf.width, foreBuf.height, maskMode, params5)
            val width = foreBuf.width
            val height = foreBuf.height

            val ctx = t_2.D(context)
            val resizeOp = ScriptIntrinsicResize.create(ctx)
            val blurOp = ScriptIntrinsicBlur.create(ctx, Element.RGBA_8888(ctx))
            val accum = t_2.C(ctx, Element.RGBA_8888(ctx), width, height)
            val tmpOut = BitmapBuffer()
            val srcA = AppUtils.loadStateFile(context, overlayFileName1)
            if (!srcA.isValid()) {
                return null
            }
            val srcB = AppUtils.loadStateFile(context, overlayMaskFileName)
            if (srcB.isValid()) {
                // The optional overlay mask is applied to overlay 1 at the mask's own size, before
                // the resize.
                jp.eltabex.android.a.b_2.g(srcA.data, srcB.data, srcB.width, srcB.height)
            }

            val srcA0 = t_2.C(ctx, Element.RGBA_8888(ctx), srcA.width, srcA.height)
            srcA0.copyFrom(srcA.data)
            srcA.release()
            resizeOp.setInput(srcA0)
            // accum is reused for both resizes, so each result is copied out with t_2.G before the
            // next resize overwrites it.
            resizeOp.forEach_bicubic(accum)
            t_2.G(tmpOut, accum, width, height, 4)
            jp.eltabex.android.a.b_2.g(foreBuf.data, tmpOut.data, width, height)
            val maskLLB = AppUtils.loadStateFile(context, overlayFileName2)
            if (maskLLB.isValid()) {
                val scaledLLB = BitmapBuffer()
                val srcLLB = t_2.C(ctx, Element.RGBA_8888(ctx), maskLLB.width, maskLLB.height)
                srcLLB.copyFrom(maskLLB.data)
                maskLLB.release()
                resizeOp.setInput(srcLLB)
                resizeOp.forEach_bicubic(accum)
                t_2.G(scaledLLB, accum, width, height, 4)
                // The optional second overlay is blended with factor 1.0.
                jp.eltabex.android.a.b_2.o(foreBuf.data, scaledLLB.data, width, height, 1.0f)
            }

            val outFinal = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888) ?: return null
            val pixels = IntArray(width * height)
            jp.eltabex.android.a.b_2.h(pixels, foreBuf.data, width, height)
            foreBuf.release()
            outFinal.setPixels(pixels, 0, width, 0, 0, width, height)
            return outFinal
        }

        /**
         * Renders arg's shape into a new square bitmap of side ceil(size) in config, or returns
         * null when it cannot be allocated.
         */
        @JvmStatic
        fun renderShapeBitmap(arg: BrushSettings, config: Bitmap.Config): Bitmap? {
            val opacity = arg.opacity
            // Packs color[2] into bits 16-23, color[1] into 8-15 and color[0] into the low byte.
            // Opacity 0.5 gives alpha 127.
            val alpha = (255f * opacity).toInt() shl 24
            val high = (arg.color[2].toInt() and 0xFF) shl 16
            val mid = (arg.color[1].toInt() and 0xFF) shl 8
            val low = arg.color[0].toInt() and 0xFF
            val fgColor = low or (alpha or high or mid)
            val cntRot = arg.rotation

            val brush = arg.shape
            brush.rotation = cntRot
            brush.strokeWidth = arg.strokeWidth * arg.strokeScale

            // The clamp at 1 comes before the division by zoom, so the final width can drop below
            // 1.
            if (brush.strokeWidth < 1.0f) {
                brush.strokeWidth = 1.0f
            }
            brush.strokeColor = fgColor
            brush.fillColor = fgColor

            val mp = arg.colorMode
            // colorMode 1 or 4 makes the fill translucent by fillOpacity times opacity.
            if (mp == 1 || mp == 4) {
                brush.fillColor = ColorMath.withAlpha(arg.fillOpacity * opacity, fgColor)
            }

            val scaleBrush = arg.zoom
            val ratio: Float
            if (scaleBrush > 0f) {
                ratio = arg.sizeRatio * scaleBrush
                brush.strokeWidth = brush.strokeWidth / scaleBrush
            } else {
                ratio = arg.sizeRatio
            }

            val c = arg.size

            val painter = IconPainter(19)
            painter.target = brush
            var fColor = brush.strokeColor
            var outlineColor = brush.fillColor

            // An ALPHA_8 bitmap keeps only alpha, so the RGB bits are set to all ones and only
            // alpha carries through.
            if (config == Bitmap.Config.ALPHA_8) {
                fColor = fColor and 0xFFFFFF.inv() or 0xFFFFFF
                outlineColor = outlineColor and 0xFFFFFF.inv() or 0xFFFFFF
            }

            val size = Math.ceil(c.toDouble()).toInt()
            val result = AppUtils.createBitmapSafe(size, size, config) ?: return null
            val canvas = Canvas(result)
            val path = Path()
            val br = RectF()
            // The shape box is size * ratio and centered: size 100 with ratio 0.8 gives 10 to 90
            // on both axes.
            val width = c * ratio
            val halfDiff = (c - width) * 0.5f
            br.left = halfDiff
            br.top = halfDiff
            br.bottom = halfDiff + width
            br.right = halfDiff + width

            when (brush.kind) {
                0 -> {
                    val shape = brush.shapeId
                    // Ids 29000 to 29999 go to drawOutlinedShapes with index shapeId - 29000.
                    if (29000 <= shape && shape < 30000) {
                        val center = PointF(br.centerX(), br.centerY())
                        // A fully opaque outlineColor is drawn directly. Otherwise the shape is
                        // drawn opaque into a temporary bitmap and composited once with fColor's
                        // alpha on the paint; if that bitmap cannot be created, the shape is
                        // skipped.
                        if ((outlineColor and 0xFFFFFF.inv()) == -0x1000000) {
                            IconPainter.drawOutlinedShapes(canvas, center, br.width() * 0.5f, br.height() * 0.5f, brush.baseRotation + brush.rotation, brush.shapeId - 29000, outlineColor)
                        } else {
                            val alphaBmp = AppUtils.createBitmapSafe(size, size, Bitmap.Config.ARGB_8888)
                            if (alphaBmp != null) {
                                val alphaC = Canvas(alphaBmp)
                                IconPainter.drawOutlinedShapes(alphaC, center, br.width() * 0.5f, br.height() * 0.5f, brush.baseRotation + brush.rotation, brush.shapeId - 29000, outlineColor and 0xFFFFFF or 0xFF000000.toInt())
                                val alphaPaint = Paint()
                                alphaPaint.color = fColor
                                canvas.drawBitmap(alphaBmp, 0f, 0f, alphaPaint)
                                AppUtils.recycleBitmap(alphaBmp)
                            }
                        }
                    } else {
                        painter.appendShapePath(path, br)
                        val brushPaint = Paint(1)
                        brushPaint.strokeWidth = brush.strokeWidth * ratio
                        brushPaint.style = Paint.Style.FILL
                        brushPaint.isAntiAlias = true
                        val rot = brush.baseRotation + brush.rotation
                        // The rotation is applied to the canvas before drawing and is never
                        // undone.
                        if (rot != 0f) {
                            canvas.rotate(rot, br.centerX(), br.centerY())
                        }
                        // paintMode 1 fills with outlineColor here and strokes with fColor at the
                        // shared drawPath below; 2 strokes only, and any other value fills only.
                        when (brush.paintMode) {
                            1 -> {
                                brushPaint.color = outlineColor
                                brushPaint.style = Paint.Style.FILL
                                canvas.drawPath(path, brushPaint)
                                brushPaint.color = fColor
                                brushPaint.style = Paint.Style.STROKE
                            }
                            2 -> {
                                brushPaint.color = fColor
                                brushPaint.style = Paint.Style.STROKE
                            }
                            else -> {
                                brushPaint.color = outlineColor
                                brushPaint.style = Paint.Style.FILL
                            }
                        }
                        canvas.drawPath(path, brushPaint)
                        // A nonzero iconSize adds a stroke of that width in fColor over the path
                        // from addIconPath.
                        val iconSize = painter.addIconPath(path, br)
                        if (iconSize != 0f) {
                            brushPaint.color = fColor
                            brushPaint.style = Paint.Style.STROKE
                            brushPaint.strokeWidth = iconSize
                            canvas.drawPath(path, brushPaint)
                        }
                    }
                }
                2 -> {
                    val rotation = brush.baseRotation + brush.rotation
                    if (rotation != 0f) {
                        canvas.rotate(rotation, br.centerX(), br.centerY())
                    }
                    painter.drawTwoToneBadge(canvas, br, fColor, outlineColor)
                }
            }
            return result
        }

        /**
         * Builds 40 RGB byte triples: index 0 and 37 to 39 are fixed, and 1 to 36 come from HSV
         * triples. levels must hold at least three values.
         */
        @JvmStatic
        fun buildGradientPalette(levels: FloatArray): Array<ByteArray> {
            val colors = IntArray(40)
            colors[0] = -0x1
            val hsv = FloatArray(36 * 3)
            val rgb = ByteArray(36 * 3)

            var idx = 0
            for (i in 0 until 3) {
                val v = 1f - levels[i]
                var h = 0f
                // Each level gives 12 hues stepping down 30 degrees with wraparound (0, 330, 300
                // ... 30). The second component is 1 - levels[i] and the third is 1.
                for (ignored in 0 until 12) {
                    hsv[idx] = h
                    hsv[idx + 1] = v
                    hsv[idx + 2] = 1f
                    idx += 3
                    h -= 30f
                    if (h < 0f) h += 360f
                }
            }

            jp.eltabex.android.a.b_2.a(rgb, hsv, 36)

            var col = 1
            idx = 0
            for (i in 0 until 36) {
                val rc = rgb[idx].toInt() and 0xFF
                val gc = rgb[idx + 1].toInt() and 0xFF
                val bc = rgb[idx + 2].toInt() and 0xFF
                colors[col] = -0x1000000 or (rc shl 16) or (gc shl 8) or bc
                idx += 3
                col++
            }
            colors[col] = -0x2900
            colors[col + 1] = -0x3f3f40
            colors[col + 2] = -0x1000000

            val palette = Array(40) { ByteArray(3) }
            for (i in palette.indices) {
                val c = colors[i]
                palette[i][0] = ((c shr 16) and 0xFF).toByte()
                palette[i][1] = ((c shr 8) and 0xFF).toByte()
                palette[i][2] = (c and 0xFF).toByte()
            }
            return palette
        }

        /**
         * Adjusts source in place, then, when radius > 0, writes a resized and blurred copy into
         * target. With radius 0 or less, target is untouched.
         */
        @JvmStatic
        fun applyFilterPipeline(context: Context, source: BitmapBuffer, mask: BitmapBuffer?, target: BitmapBuffer, mode: Int, params: ModeState, radius: Float, layer: BitmapBuffer?) {
            var srcBuf = source
            val dstBuf = target

            val values = floatArrayOf(params.brightness, params.contrast, params.saturation, params.hue, params.gamma, params.sharpness)
            jp.eltabex.android.a.d_2.e(srcBuf.data, srcBuf.width, srcBuf.height, mode, values)

            if (radius > 0f) {
                // Sharpening works on a copy, so source keeps only the first adjustment.
                if (params.sharpness > 0f) {
                    val flip1 = BitmapBuffer()
                    flip1.copyFrom(srcBuf)
                    jp.eltabex.android.a.b_2.f(flip1.data, flip1.width, flip1.height, params.sharpness)
                    srcBuf = flip1
                }
                val ctx = t_2.D(context)
                val rszOp = ScriptIntrinsicResize.create(ctx)
                var input = t_2.C(ctx, Element.RGBA_8888(ctx), srcBuf.width, srcBuf.height)
                input.copyFrom(srcBuf.data)

                // Resamples bicubically only when the sizes differ.
                if (srcBuf.width != dstBuf.width || srcBuf.height != dstBuf.height) {
                    val sized = t_2.C(ctx, Element.RGBA_8888(ctx), dstBuf.width, dstBuf.height)
                    rszOp.setInput(input)
                    rszOp.forEach_bicubic(sized)
                    input = sized
                }
                t_2.E(ctx, input, dstBuf.width, dstBuf.height, radius, Element.RGBA_8888(ctx)).copyTo(dstBuf.data)

                // Mask and layer are applied only when their size equals target's, and are skipped
                // silently otherwise.
                if (mask != null && dstBuf.width == mask.width && dstBuf.height == mask.height) {
                    jp.eltabex.android.a.b_2.l(dstBuf.data, mask.data, dstBuf.width, dstBuf.height)
                }

                if (layer != null && dstBuf.width == layer.width && dstBuf.height == layer.height) {
                    jp.eltabex.android.a.b_2.k(dstBuf.data, layer.data, dstBuf.width, dstBuf.height)
                }
            }
        }

        /**
         * Passes exception to the handler found in context under a.a_2.e, or to
         * ColorMath.handleUncaught when there is none.
         */
        @JvmStatic
        fun handleCoroutineException(context: h_2, exception: Throwable) {
            var error = exception
            try {
                val handler = context.d(a.a_2.e) as q_2?
                if (handler != null) {
                    (handler as g4.b_2).g(context, error)
                    return
                }
            } catch (throwable: Throwable) {
                // A failure thrown by the handler is reported instead, wrapped, with the original
                // attached as suppressed. A handler that rethrows the same exception passes it on
                // unwrapped.
                if (error !== throwable) {
                    val wrapped = RuntimeException("Exception while trying to handle coroutine exception", throwable)
                    addSuppressedSafely(wrapped, error)
                    error = wrapped
                }
                ColorMath.handleUncaught(context, error)
                return
            }
            ColorMath.handleUncaught(context, error)
        }

        /**
         * Horizontal counterpart of applyVerticalConstraints, using the left and right anchors and
         * the m flag, with no baseline pass. edgeChecker is only passed through.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun applyHorizontalConstraints(depth: Int, widget: t.e_2, measureState: m_2, edgeChecker: Boolean) {
            if (widget.m) {
                return
            }
            if (widget !is t.f_2 && widget.w() && isFlexible(widget)) {
                t.f_2.Q(widget, measureState, u.b_2())
            }

            val leftAnchor = widget.g(t.c_2.LEFT)
            val rightAnchor = widget.g(t.c_2.RIGHT)
            val pleftPos = leftAnchor.c()
            val pRstPos = rightAnchor.c()

            val leftTargets = leftAnchor.a
            if (leftTargets != null && leftAnchor.c) {
                for (vdest in leftTargets as HashSet<t.d_2>) {
                    val vMain = vdest.d
                    val nextDepth = depth + 1
                    val canMeasure = isFlexible(vMain)
                    if (vMain.w() && canMeasure) {
                        t.f_2.Q(vMain, measureState, u.b_2())
                    }
                    val childLeft = vMain.H
                    val childRight = vMain.J
                    // both ends of the child are attached to resolved anchors
                    val hasBothEnds = vdest === childLeft && childRight.f != null && childRight.f.c ||
                        vdest === childRight && childLeft.f != null && childLeft.f.c
                    // When o0[0] is 3 and the child cannot be measured, it is placed through
                    // applyChainRight only if every listed condition holds.
                    val chainedVW = vMain.o0[0]
                    if (chainedVW == 3 && !canMeasure) {
                        if (chainedVW == 3 && vMain.v >= 0 && vMain.u >= 0 &&
                            (vMain.f0 == 8 || vMain.r_3 == 0 && vMain.V == 0.0f) && !vMain.u() && hasBothEnds && !vMain.u()
                        ) {
                            applyChainRight(nextDepth, widget, measureState, vMain, edgeChecker)
                        }
                        continue
                    }
                    if (vMain.w()) {
                        continue
                    }
                    if (vdest === childLeft && childRight.f == null) {
                        val vPos = childLeft.d() + pleftPos
                        vMain.E(vPos, vMain.n() + vPos)
                    } else {
                        if (vdest !== childRight || childLeft.f != null) {
                            if (hasBothEnds && !vMain.u()) {
                                centerHorizontally(nextDepth, vMain, measureState, edgeChecker)
                            }
                            continue
                        }
                        val vRight = pleftPos - childRight.d()
                        vMain.E(vRight - vMain.n(), vRight)
                    }
                    applyHorizontalConstraints(nextDepth, vMain, measureState, edgeChecker)
                }
            }

            // For g_2 widgets the right anchor is not propagated, and m stays unset.
            if (widget is g_2) {
                return
            }

            val rightTargets = rightAnchor.a
            if (rightTargets != null && rightAnchor.c) {
                for (vDest in rightTargets as HashSet<t.d_2>) {
                    val vMain = vDest.d
                    val nextDepth = depth + 1
                    val canMeasure = isFlexible(vMain)
                    if (vMain.w() && canMeasure) {
                        t.f_2.Q(vMain, measureState, u.b_2())
                    }
                    val prLeftPos = vMain.H
                    val prRightPos = vMain.J
                    val hasBothEnds = vDest === prLeftPos && prRightPos.f != null && prRightPos.f.c ||
                        vDest === prRightPos && prLeftPos.f != null && prLeftPos.f.c
                    val chainedVW = vMain.o0[0]
                    if (chainedVW == 3 && !canMeasure) {
                        if (chainedVW == 3 && vMain.v >= 0 && vMain.u >= 0 &&
                            (vMain.f0 == 8 || vMain.r_3 == 0 && vMain.V == 0.0f) && (!vMain.u() && hasBothEnds && !vMain.u())
                        ) {
                            applyChainRight(nextDepth, widget, measureState, vMain, edgeChecker)
                        }
                        continue
                    }
                    if (vMain.w()) {
                        continue
                    }
                    if (vDest === prLeftPos && prRightPos.f == null) {
                        val vPos = prLeftPos.d() + pRstPos
                        vMain.E(vPos, vMain.n() + vPos)
                    } else {
                        if (vDest !== prRightPos || prLeftPos.f != null) {
                            if (hasBothEnds && !vMain.u()) {
                                centerHorizontally(nextDepth, vMain, measureState, edgeChecker)
                            }
                            continue
                        }
                        val vRight = pRstPos - prRightPos.d()
                        vMain.E(vRight - vMain.n(), vRight)
                    }
                    applyHorizontalConstraints(nextDepth, vMain, measureState, edgeChecker)
                }
            }
            widget.m = true
        }

        /**
         * Returns the intercepted form of continuation, built once and cached in impl.f. A
         * continuation that is not a t3.c_2 comes back unchanged, and so does one whose context
         * has no interceptor.
         */
        @JvmStatic
        fun intercepted(continuation: Continuation): Continuation {
            val impl = (if (continuation is t3.c_2) continuation else null) ?: return continuation
            var result: Continuation? = impl.f
            if (result == null) {
                val context = impl.e!!
                val interceptor = context.d(a.a_2.g) as r3.e_2?
                result = if (interceptor != null) {
                    h4.e_2(interceptor as p_2, impl)
                } else {
                    impl
                }
                impl.f = result
            }
            return result
        }

        /**
         * Flag bit 1 forces onCancelling to false, and bit 2 sets invokeImmediately; flags 3 gives
         * false and true.
         */
        @JvmStatic
        fun openConnection(job: m0_2, onCancelling: Boolean, handler: q0_2, flags: Int): b0_2 {
            val cancelling = if ((flags and 1) != 0) false else onCancelling
            val invokeImmediately = (flags and 2) != 0
            return (job as f4.u0_2).s(cancelling, invokeImmediately, handler)
        }

        @JvmStatic
        fun isAndroidOOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= 26
        }

        @JvmStatic
        fun isAndroidROrLater(): Boolean {
            return Build.VERSION.SDK_INT >= 30
        }

        /**
         * Picks a hash map capacity that holds expectedSize entries under a 0.75 load factor
         * without resizing, e.g. 12 gives (12 / 0.75 + 1).toInt() = 17. Sizes 0 to 2 just add one,
         * values from 2^30 up give Int.MAX_VALUE, and negative input is returned unchanged.
         */
        @JvmStatic
        fun mapCapacity(expectedSize: Int): Int {
            var capacity = expectedSize
            if (capacity >= 0) {
                if (capacity < 3) {
                    capacity++
                } else if (capacity < 1073741824) {
                    capacity = (capacity / 0.75f + 1.0f).toInt()
                } else {
                    capacity = Int.MAX_VALUE
                }
            }
            return capacity
        }

        /**
         * Returns a new rect with the same center and both sides multiplied by scaleFactor, e.g.
         * (0, 0, 100, 50) by 2 gives (-50, -25, 150, 75). The input rect is not modified.
         */
        @JvmStatic
        fun scaleRectAroundCenter(rect: RectF, scaleFactor: Float): RectF {
            val rectF = RectF()
            val halfWidth = rect.width() * 0.5f * scaleFactor
            val halfHeight = rect.height() * 0.5f * scaleFactor
            rectF.left = rect.centerX() - halfWidth
            rectF.top = rect.centerY() - halfHeight
            rectF.right = rect.centerX() + halfWidth
            rectF.bottom = rect.centerY() + halfHeight
            return rectF
        }

        /**
         * When ctx2 is i_2.d, ctx1 is returned unchanged.
         */
        @JvmStatic
        fun mergeContext(ctx1: h_2, ctx2: h_2): h_2 {
            return if (ctx2 !== i_2.d) ctx2.f(ctx1, r3.c_2.g) as h_2 else ctx1
        }

        @JvmStatic
        fun probeCoroutineCreated(completion: Continuation) {
        }
    }
}
