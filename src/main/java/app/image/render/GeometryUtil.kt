/*
 * Image helpers for a layer and brush renderer. They move pixel data held in BitmapBuffer objects
 * through RenderScript allocations for bicubic resizing and blurring, and through ImageOps and
 * PixelRoutines for color adjustment, masking and region copies. They also draw brush stamps and
 * shadow discs with Canvas and build a fixed color palette. Every method is a static companion
 * member that works only on its arguments. Each method that uses RenderScript creates its own
 * context on every call. The only shared state is the two companion fields.
 */
package app.image.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicResize

import app.fireworks.BrushSettings

import drawing.IconPainter

import f4.ScaledBlur
import jp.eltabex.android.a.ImageOps
import jp.eltabex.android.a.PixelRoutines
import jp.eltabex.android.imaging.ColorConverter
import media.MediaUtil

import app.settings.ModeState

import buffer.BitmapBuffer
import app.color.ColorMath

import app.image.AppUtils

/**
 * Holds only companion members, so no instance state exists.
 */
class GeometryUtil {
    companion object {
        // The blur radius, in layer pixels, of the strength slider at 100%: the widest radius
        // the blur intrinsic takes in one pass.
        @JvmField
        var maxStrength = 25f
        @JvmField
        val shellGroupSizes = intArrayOf(13, 10, 8, 10, 10, 10, 10, 10, 6)

        /**
         * Builds a one-channel alpha plane of srcBuffer in dst, masks a copy of overlay with it,
         * and resamples the result bicubically into lower and upper. overlay is expected to have
         * srcBuffer's width and height, because its pixels fill an allocation of that size.
         */
        @JvmStatic
        fun scaleIntoTarget(ctx: Context, dst: BitmapBuffer, lower: BitmapBuffer, upper: BitmapBuffer, overlay: BitmapBuffer, srcBuffer: BitmapBuffer) {
            dst.allocate(srcBuffer.width, srcBuffer.height, 1)
            // dst was just allocated with one channel, so each pixel of srcBuffer contributes one
            // alpha byte here.
            PixelRoutines.extractAlpha(dst.data, srcBuffer.data, srcBuffer.width, srcBuffer.height)
            val scaled = BitmapBuffer()
            // Masking happens on a fresh buffer filled from overlay, not on overlay itself.
            scaled.copyFrom(overlay)
            PixelRoutines.applyAlphaMask(scaled.data, dst.data, scaled.width, scaled.height)

            val rs = MediaUtil.createRenderScript(ctx)
            val resize = ScriptIntrinsicResize.create(rs)
            val target = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), srcBuffer.width, srcBuffer.height)
            target.copyFrom(scaled.data)
            // One input feeds both resizes. Each forEach_bicubic scales to the size of its output
            // allocation, so lower and upper may differ in size.
            resize.setInput(target)
            val bicubicLower = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), lower.width, lower.height)
            resize.forEach_bicubic(bicubicLower)
            MediaUtil.copyAllocation(lower, bicubicLower, lower.width, lower.height, 4)
            val bicubicUpper = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), upper.width, upper.height)
            resize.forEach_bicubic(bicubicUpper)
            MediaUtil.copyAllocation(upper, bicubicUpper, upper.width, upper.height, 4)
        }

        /**
         * Hands the image pair (dst, src) and the mask pair (srcRect, mask) to ImageOps.pasteRegion
         * at rect's top-left. Either pair may be absent, and nothing happens if neither is valid.
         */
        @JvmStatic
        fun pasteRegion(dst: BitmapBuffer?, src: BitmapBuffer?, srcRect: BitmapBuffer?, mask: BitmapBuffer?, rect: Rect) {
            // Pairs that are absent or invalid leave their byte arrays null. ImageOps.pasteRegion
            // receives those nulls as they are.
            var dstBytes: ByteArray? = null
            var srcRectBytes: ByteArray? = null
            var srcBytes: ByteArray? = null
            var maskBytes: ByteArray? = null
            var dstW = 0
            var dstH = 0
            var srcW = 0
            var srcH = 0
            var valid = false

            if (dst != null && dst.isValid() && src!!.isValid()) {
                valid = true
                dstBytes = dst.data
                srcBytes = src.data
                dstW = dst.width
                dstH = dst.height
                srcW = src.width
                srcH = src.height
            }
            // This block runs second. When both pairs are valid, the sizes passed on are those of
            // srcRect and mask, replacing the image pair's sizes.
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
                ImageOps.pasteRegion(rect.left, rect.top, dstBytes, srcBytes, srcRectBytes, maskBytes, dstW, dstH, srcW, srcH)
            }
        }

        /**
         * Copies the area under rect out of src into dst, and out of mask into maskDst. Each
         * destination is reallocated to the rect's size with four channels. For example, rect (10,
         * 20, 60, 50) yields 50 x 30 destinations. Returns true only when ImageOps.copyRegion ran.
         * It returns false for an empty rect, a failed allocation, or when neither source is
         * valid.
         */
        @JvmStatic
        fun copyRegion(dst: BitmapBuffer?, src: BitmapBuffer?, maskDst: BitmapBuffer?, mask: BitmapBuffer?, rect: Rect): Boolean {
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
                    // The allocation can fail, which isValid reports. The copy is then abandoned
                    // before ImageOps sees a destination of the wrong size.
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
                // maskDst is only reallocated when mask is valid. Otherwise it keeps whatever it
                // held.
                if (maskDst != null && mask != null && mask.isValid()) {
                    maskDst.allocate(rect.width(), rect.height(), 4)
                    if (!maskDst.isValid()) {
                        return false
                    }
                    maskDstBytes = maskDst.data
                    maskBytes = mask.data
                    // As in pasteRegion, the mask pair's sizes replace the image pair's when both
                    // are present.
                    dstW = maskDst.width
                    dstH = maskDst.height
                    srcW = mask.width
                    srcH = mask.height
                    valid = true
                }
                if (valid) {
                    ImageOps.copyRegion(rect.left, rect.top, dstBytes, srcBytes, maskDstBytes, maskBytes, dstW, dstH, srcW, srcH)
                    return true
                }
            }
            return false
        }

        /**
         * Blurs bitmap by radius and replaces buffer's contents with a fresh width * height byte
         * array, one alpha byte a pixel, e.g. 100 x 50 gives 5000 bytes.
         */
        @JvmStatic
        fun blurBitmapInto(context: Context, buffer: BitmapBuffer, width: Int, height: Int, bitmap: Bitmap, radius: Float) {
            val rs = MediaUtil.createRenderScript(context)
            // U8 makes the blur work on a single byte channel.
            val element = Element.U8(rs)
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8(rs))
            // Usage flag 1 is Allocation.USAGE_SCRIPT, so the allocation is only read and written
            // by scripts.
            val target = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1)
            target.copyFrom(bitmap)
            val result = ScaledBlur.resizeAndBlur(rs, null, blur, target, width, height, radius, element)
            // The array is sized from the result allocation rather than from width * height, so
            // copyTo always gets a matching length.
            val temp = ByteArray(result.bytesSize)
            buffer.width = width
            buffer.height = height
            buffer.channels = 1
            buffer.data = temp
            result.copyTo(temp)
            // The allocations, the script and the context are released for every stamp.
            if (result !== target) result.destroy()
            // The identity check above keeps target from being destroyed twice when resizeAndBlur
            // hands back its own input.
            target.destroy()
            blur.destroy()
            rs.destroy()
        }

        @JvmStatic
        fun drawShadowCircle(context: Context, imBuf: BitmapBuffer, width: Int, height: Int, style: Int) {
            // Nothing is written into imBuf when the mask bitmap cannot be allocated.
            val bmp = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ALPHA_8) ?: return

            // Style picks strength, disc radius and blur scale. Style 0 gives 0.05, 0.2 and 2.
            // Style 1 gives 0.1, 0.2 and 2. Style 2 gives 0.2, 0.25 and 2. Style 4 gives 0.5, 0.45
            // and 1. Any other style gives 0.3, 0.45 and 1.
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
            // The radius follows the bitmap's width only. For example, width 200 with style 0
            // gives cx 100, a disc radius of 20 and a blur radius of 40. Style 3 gives 45 and 45.
            val radius = radiusScale * cx

            val canvas = Canvas(bmp)
            val paint = Paint()
            // An ALPHA_8 bitmap stores only alpha, so the paint's alpha, set from strength, is all
            // that reaches the mask. The white color channels are dropped.
            paint.color = ColorMath.withAlpha(strength, Color.WHITE)
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            canvas.drawCircle(cx, cy, radius, paint)

            val rs = MediaUtil.createRenderScript(context)
            val blur = ScriptIntrinsicBlur.create(rs, Element.U8(rs))
            // The blurred result is written into imBuf as one channel per pixel, at width x
            // height.
            MediaUtil.copyAllocation(
                imBuf,
                ScaledBlur.resizeAndBlur(
                    rs, ScriptIntrinsicResize.create(rs), blur,
                    Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, 1), width, height,
                    radius * blurScale, Element.U8(rs)
                ),
                width, height, 1
            )
            // The bitmap is recycled once its pixels have gone into the allocation.
            AppUtils.recycleBitmap(bmp)
        }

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
            // When the main file loads, its state is used with opMode. When it does not, the
            // fallback file is used with mode 0. If neither loads, the result is null.
            val maskResult = AppUtils.loadStateFile(context, maskFileName)
            // fallbackResult is null only when maskResult is valid, so the !! below is reached
            // only with a loaded fallback.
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

            // ImageOps.adjustColor takes the six values in this order: brightness, contrast,
            // saturation, temperature, tint, sharpness.
            val adjustValues = floatArrayOf(params.brightness, params.contrast, params.saturation, params.temperature, params.tint, params.sharpness)
            var maskMode = effectiveOpMode
            // A positive sharpness adds bit 32 to the mode. For example, mode 3 becomes 35.
            if (params.sharpness > 0.0) {
                maskMode = maskMode or 32
            }
            ImageOps.adjustColor(foreBuf.data, foreBuf.width, foreBuf.height, maskMode, adjustValues)
            // The loaded buffer fixes the output size. Both overlays are resized to it before
            // compositing.
            val width = foreBuf.width
            val height = foreBuf.height

            val ctx = MediaUtil.createRenderScript(context)
            val resizeOp = ScriptIntrinsicResize.create(ctx)
            val accum = MediaUtil.createAllocation(ctx, Element.RGBA_8888(ctx), width, height)
            val tmpOut = BitmapBuffer()
            val overlay1 = AppUtils.loadStateFile(context, overlayFileName1)
            if (!overlay1.isValid()) {
                return null
            }
            val overlayMask = AppUtils.loadStateFile(context, overlayMaskFileName)
            // The optional overlay mask is composited using its own width and height, so it is
            // expected to match overlay1.
            if (overlayMask.isValid()) {
                PixelRoutines.compositeOver(overlay1.data, overlayMask.data, overlayMask.width, overlayMask.height)
            }

            val overlay1Input = MediaUtil.createAllocation(ctx, Element.RGBA_8888(ctx), overlay1.width, overlay1.height)
            overlay1Input.copyFrom(overlay1.data)
            // overlay1's pixels now live in the allocation, so its buffer is released before the
            // resize.
            overlay1.release()
            resizeOp.setInput(overlay1Input)
            // accum is reused for both resizes, so each result is copied out with copyAllocation
            // before the next resize overwrites it.
            resizeOp.forEach_bicubic(accum)
            MediaUtil.copyAllocation(tmpOut, accum, width, height, 4)
            // The resized first overlay is composited over the adjusted image in place.
            PixelRoutines.compositeOver(foreBuf.data, tmpOut.data, width, height)
            val overlay2 = AppUtils.loadStateFile(context, overlayFileName2)
            // The second overlay is optional. When it is present, it is blended into the image
            // with weight 1.0.
            if (overlay2.isValid()) {
                val scaledOverlay2 = BitmapBuffer()
                val overlay2Input = MediaUtil.createAllocation(ctx, Element.RGBA_8888(ctx), overlay2.width, overlay2.height)
                overlay2Input.copyFrom(overlay2.data)
                overlay2.release()
                resizeOp.setInput(overlay2Input)
                resizeOp.forEach_bicubic(accum)
                MediaUtil.copyAllocation(scaledOverlay2, accum, width, height, 4)
                PixelRoutines.blendColor(foreBuf.data, scaledOverlay2.data, width, height, 1.0f)
            }

            // A failed bitmap allocation returns null after all the compositing work.
            val outFinal = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888) ?: return null
            val pixels = IntArray(width * height)
            // The byte pixels are packed into ints for setPixels, with a row stride of width.
            PixelRoutines.toArgb(pixels, foreBuf.data, width, height)
            foreBuf.release()
            outFinal.setPixels(pixels, 0, width, 0, 0, width, height)
            return outFinal
        }

        /**
         * Renders the shape of settings into a new square bitmap of side ceil(size) in config, or
         * returns null when it cannot be allocated.
         */
        @JvmStatic
        fun createBitmap(settings: BrushSettings, config: Bitmap.Config): Bitmap? {
            val opacity = settings.opacity
            // Opacity scales the alpha byte. For example, opacity 0.5 gives 127 shl 24.
            val alpha = (255f * opacity).toInt() shl 24
            // color[2] lands in bits 16 to 23 and color[0] in the low byte. Colors [0x10, 0x20,
            // 0x30] at opacity 1 pack to 0xFF302010.
            val high = (settings.color[2].toInt() and 0xFF) shl 16
            val mid = (settings.color[1].toInt() and 0xFF) shl 8
            val low = settings.color[0].toInt() and 0xFF
            val fgColor = low or (alpha or high or mid)
            val centerAngle = settings.rotation

            val brush = settings.tip
            brush.angle = centerAngle
            brush.strokeWidth = settings.strokeWidth * settings.strokeScale

            // The stroke width never drops below one pixel before the zoom division.
            if (brush.strokeWidth < 1.0f) {
                brush.strokeWidth = 1.0f
            }
            brush.strokeColor = fgColor
            brush.fillColor = fgColor

            val shapeType = settings.shapeType
            // Shape type 1 or 4 makes the fill translucent by fillOpacity times opacity.
            if (shapeType == 1 || shapeType == 4) {
                brush.fillColor = ColorMath.withAlpha(settings.fillOpacity * opacity, fgColor)
            }

            // Zoom scales the shape up and the stroke down by the same factor, so the paint width,
            // strokeWidth * ratio, keeps strokeWidth * sizeRatio. For example, sizeRatio 0.8, zoom
            // 2 and stroke 4 give ratio 1.6, stroke 2 and a paint width of 3.2.
            val zoom = settings.zoom
            val ratio: Float
            if (zoom > 0f) {
                ratio = settings.sizeRatio * zoom
                brush.strokeWidth = brush.strokeWidth / zoom
            } else {
                ratio = settings.sizeRatio
            }

            val c = settings.size

            val painter = IconPainter(19)
            painter.delegate = brush
            // fColor holds the stroke color. outlineColor holds brush.fillColor, which the draw
            // branches use as the fill.
            var fColor = brush.strokeColor
            var outlineColor = brush.fillColor

            // An ALPHA_8 target keeps only alpha, so the RGB bits are forced to white while each
            // alpha byte is preserved.
            if (config == Bitmap.Config.ALPHA_8) {
                fColor = fColor and 0xFFFFFF.inv() or 0xFFFFFF
                outlineColor = outlineColor and 0xFFFFFF.inv() or 0xFFFFFF
            }

            // The bitmap side is rounded up. For example, size 30.2 gives a 31-pixel square.
            val size = Math.ceil(c.toDouble()).toInt()
            val result = AppUtils.createBitmapSafe(size, size, config) ?: return null
            val canvas = Canvas(result)
            val path = Path()
            val br = RectF()
            // br is a square of side c * ratio, centered within c. For example, c = 100 and ratio
            // 0.6 give br from 20 to 80 on both axes.
            val width = c * ratio
            val halfDiff = (c - width) * 0.5f
            br.left = halfDiff
            br.top = halfDiff
            br.bottom = halfDiff + width
            br.right = halfDiff + width

            // Only kinds 0 and 2 draw. Any other kind returns the bitmap without drawing on it.
            when (brush.kind) {
                0 -> {
                    val shape = brush.shapeId
                    // Shape ids 29000 to 29999 go to drawOutlinedShapes, which receives the offset
                    // shapeId - 29000 and half of br's width and height.
                    if (29000 <= shape && shape < 30000) {
                        val center = PointF(br.centerX(), br.centerY())
                        // A fully opaque fill is drawn directly. Otherwise, the shapes are drawn
                        // opaque into a scratch bitmap, and that bitmap is drawn with a paint
                        // carrying fColor, whose alpha applies to the whole layer at once.
                        if ((outlineColor and 0xFFFFFF.inv()) == -0x1000000) {
                            IconPainter.drawOutlinedShapes(canvas, center, br.width() * 0.5f, br.height() * 0.5f, brush.rotation + brush.angle, brush.shapeId - 29000, outlineColor)
                        } else {
                            val alphaBmp = AppUtils.createBitmapSafe(size, size, Bitmap.Config.ARGB_8888)
                            if (alphaBmp != null) {
                                val alphaC = Canvas(alphaBmp)
                                IconPainter.drawOutlinedShapes(alphaC, center, br.width() * 0.5f, br.height() * 0.5f, brush.rotation + brush.angle, brush.shapeId - 29000, outlineColor and 0xFFFFFF or 0xFF000000.toInt())
                                val alphaPaint = Paint()
                                alphaPaint.color = fColor
                                canvas.drawBitmap(alphaBmp, 0f, 0f, alphaPaint)
                                AppUtils.recycleBitmap(alphaBmp)
                            }
                        }
                    } else {
                        painter.addShapePath(path, br)
                        val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                        // The stroke width is scaled by the same ratio as br, so strokes keep
                        // their proportion to the shape.
                        brushPaint.strokeWidth = brush.strokeWidth * ratio
                        brushPaint.style = Paint.Style.FILL
                        brushPaint.isAntiAlias = true
                        val rot = brush.rotation + brush.angle
                        // The canvas stays rotated for every later draw in this branch, including
                        // the icon stroke.
                        if (rot != 0f) {
                            canvas.rotate(rot, br.centerX(), br.centerY())
                        }
                        // Style 1 fills with outlineColor and then strokes with fColor, the stroke
                        // being drawn just after this block. Style 2 only strokes. Any other style
                        // only fills.
                        when (brush.style) {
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
                        // A nonzero return from addIconPath gives the stroke width for a second
                        // pass over path in fColor.
                        val iconSize = painter.addIconPath(path, br)
                        if (iconSize != 0f) {
                            brushPaint.color = fColor
                            brushPaint.style = Paint.Style.STROKE
                            brushPaint.strokeWidth = iconSize
                            canvas.drawPath(path, brushPaint)
                        }
                    }
                }
                // Kind 2 rotates like kind 0, then draws a two-tone badge into br.
                2 -> {
                    val rotation = brush.rotation + brush.angle
                    if (rotation != 0f) {
                        canvas.rotate(rotation, br.centerX(), br.centerY())
                    }
                    painter.drawTwoToneBadge(canvas, br, fColor, outlineColor)
                }
            }
            return result
        }

        @JvmStatic
        fun buildPalette(levels: FloatArray): Array<ByteArray> {
            // The palette has 40 entries: white, then 36 generated colors, then three fixed opaque
            // colors ending with black.
            val colors = IntArray(40)
            colors[0] = Color.WHITE
            val hsv = FloatArray(36 * 3)
            val rgb = ByteArray(36 * 3)

            var idx = 0
            for (i in 0 until 3) {
                // levels must hold at least three values. Each one sets the second component, 1 -
                // levels[i], for one row of 12 hues.
                val v = 1f - levels[i]
                var h = 0f
                for (ignored in 0 until 12) {
                    hsv[idx] = h
                    hsv[idx + 1] = v
                    hsv[idx + 2] = 1f
                    idx += 3
                    // The hue steps down by 30 degrees and wraps, giving 0, 330, 300 and so on
                    // down to 30.
                    h -= 30f
                    if (h < 0f) h += 360f
                }
            }

            ColorConverter.convertHsvToRgb(rgb, hsv, 36)

            var col = 1
            idx = 0
            for (i in 0 until 36) {
                val rc = rgb[idx].toInt() and 0xFF
                val gc = rgb[idx + 1].toInt() and 0xFF
                val bc = rgb[idx + 2].toInt() and 0xFF
                // Each converted triple is packed as an opaque ARGB int, starting at index 1 after
                // white.
                colors[col] = -0x1000000 or (rc shl 16) or (gc shl 8) or bc
                idx += 3
                col++
            }
            colors[col] = -0x2900
            colors[col + 1] = -0x3f3f40
            colors[col + 2] = Color.BLACK

            // Each entry keeps only the red, green and blue bytes, in that order, with alpha
            // dropped.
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
         * Adjusts source in place, then writes a resized copy into target, blurred by radius (0
         * blurs nothing, so the layer still shows the adjusted photo). A negative radius leaves
         * target untouched.
         */
        @JvmStatic
        fun transformLayer(context: Context, source: BitmapBuffer, mask: BitmapBuffer?, target: BitmapBuffer, mode: Int, params: ModeState, radius: Float, layer: BitmapBuffer?) {
            var srcBuf = source
            val dstBuf = target

            val values = floatArrayOf(params.brightness, params.contrast, params.saturation, params.temperature, params.tint, params.sharpness)
            // The adjustment runs before the radius check, so source changes even when target is
            // left untouched.
            ImageOps.adjustColor(srcBuf.data, srcBuf.width, srcBuf.height, mode, values)

            if (radius >= 0f) {
                // Sharpening runs on a second buffer filled by copyFrom, so source keeps the
                // adjusted but unsharpened pixels.
                if (params.sharpness > 0f) {
                    val sharpened = BitmapBuffer()
                    sharpened.copyFrom(srcBuf)
                    PixelRoutines.sharpen(sharpened.data, sharpened.width, sharpened.height, params.sharpness)
                    srcBuf = sharpened
                }
                val ctx = MediaUtil.createRenderScript(context)
                val rszOp = ScriptIntrinsicResize.create(ctx)
                var input = MediaUtil.createAllocation(ctx, Element.RGBA_8888(ctx), srcBuf.width, srcBuf.height)
                input.copyFrom(srcBuf.data)

                // The resize runs only when the sizes differ. Otherwise, the input allocation goes
                // straight to the blur.
                if (srcBuf.width != dstBuf.width || srcBuf.height != dstBuf.height) {
                    val sized = MediaUtil.createAllocation(ctx, Element.RGBA_8888(ctx), dstBuf.width, dstBuf.height)
                    rszOp.setInput(input)
                    rszOp.forEach_bicubic(sized)
                    input = sized
                }
                // target's data must already hold width * height * 4 bytes to take the blurred
                // RGBA result.
                ScaledBlur.blur(ctx, input, dstBuf.width, dstBuf.height, radius, Element.RGBA_8888(ctx)).copyTo(dstBuf.data)

                // A mask whose size differs from target is skipped without error. The layer below
                // is treated the same way.
                if (mask != null && dstBuf.width == mask.width && dstBuf.height == mask.height) {
                    PixelRoutines.applyRgbaMask(dstBuf.data, mask.data, dstBuf.width, dstBuf.height)
                }

                if (layer != null && dstBuf.width == layer.width && dstBuf.height == layer.height) {
                    PixelRoutines.applyAlphaMask(dstBuf.data, layer.data, dstBuf.width, dstBuf.height)
                }
            }
        }

        @JvmStatic
        fun scaleRect(rect: RectF, scaleFactor: Float): RectF {
            val rectF = RectF()
            val halfWidth = rect.width() * 0.5f * scaleFactor
            val halfHeight = rect.height() * 0.5f * scaleFactor
            rectF.left = rect.centerX() - halfWidth
            rectF.top = rect.centerY() - halfHeight
            rectF.right = rect.centerX() + halfWidth
            rectF.bottom = rect.centerY() + halfHeight
            return rectF
        }
    }
}
