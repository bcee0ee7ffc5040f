package app.fireworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import app.image.AppUtils;

import app.brush.PatternAttributes;

import app.settings.BrushParams;

import app.settings.ShellSpec;

import metrics.Dimens;

import app.image.render.GeometryUtil;

import files.FileNames;

import buffer.BitmapBuffer;

import brush.Brush;

import java.util.Random;

/**
 * Builds the brush presets and firework shell tables once in init, then on each drawFirework call
 * fills a pixel or smudge brush with a mask, an optional gradient source bitmap and a colour
 * table. The fields are public and are read directly by the drawing code.
 */
public final class FireworkRenderer
{

    public Context context;
    public BrushParams settings;

    public Brush[] presets;
    public ShellSpec[][] shapes;
    public Point[] points;
    public ShellSpec defaultShape;

    public PatternAttributes[][] trailSpecs;
    public ShapeParams[][] shapeParams;

    public final Random random = new Random();

    /**
     * Holds the selected colours packed at the front, in palette order. Entries past colorCount
     * still point at the plain palette entries copied in init.
     */
    public byte[][] colors = new byte[40][];
    /**
     * For each packed slot in colors, the palette index it came from. chooseColor stores that
     * index in flowRate.
     */
    public final int[] colorIndices = new int[40];
    public byte[][] palette = new byte[40][];
    public byte[][] palette2 = new byte[40][];

    //--------------------------------
    // 白から指定色への線形グラデーション
    //--------------------------------
    public static void drawLinearGradient(Bitmap bitmap, int direction, int color)
    {
        // The gradient runs from white at the start point to color at the end point. CLAMP keeps
        // the end colours beyond the ends of the line.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float c_w = w * 0.5f;
        float c_h = h * 0.5f;

        // 描画
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        // グラデーション初期化
        LinearGradient grad;
        float x0;
        float y0;
        float x1;
        float y1;
        // direction 1 is vertical, 2 runs from top-left to bottom-right, 3 from bottom-left to
        // top-right, and any other value is horizontal. drawFirework passes random.nextInt(4), so
        // all four are used.
        switch (direction) {
        case 1:
            // 縦
            x0 = c_w;
            y0 = 0f;
            x1 = c_w;
            y1 = h;
            break;
        case 2:
            // 左上から右下
            x0 = 0f;
            y0 = 0f;
            x1 = w;
            y1 = h;
            break;
        case 3:
            // 左下から右上
            x0 = 0f;
            y0 = h;
            x1 = w;
            y1 = 0f;
            break;
        default:
            // 横
            x0 = 0f;
            y0 = c_h;
            x1 = w;
            y1 = c_h;
            break;
        }
        grad = new LinearGradient(x0, y0, x1, y1 , Color.WHITE, color , Shader.TileMode.CLAMP);

        Paint    paint = new Paint();
        paint.setDither(true);
        paint.setShader(grad);
        Rect rect = new Rect(0, 0, w, h);
        canvas.drawRect(rect, paint);
    }

    //--------------------------------
    // 特定の色で放射状グラデーション
    //--------------------------------
    public static void drawRadialGradient(Bitmap bitmap, float size, int inc, int outc)
    {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // グラデーション初期化
        float c_w = w * 0.5f;
        float c_h = h * 0.5f;
        RadialGradient  grad = new RadialGradient( c_w, c_h
                , size
                , inc, outc
                , Shader.TileMode.CLAMP
        );

        // 描画
        Canvas  canvas = new Canvas(bitmap);
        // Only the circle of radius size is painted, so the corners outside it stay black. With
        // size at half the bitmap width, the circle touches the edges.
        canvas.drawColor(Color.BLACK);
        Paint   paint = new Paint();
        paint.setDither(true);
        paint.setShader(grad);
        canvas.drawCircle(c_w, c_h, size, paint);
    }

    /**
     * Must run before any draw call, because every table read by the draw methods is built here.
     * It also clamps the saved preset and colour settings into range, and it deletes the saved
     * files for every shell.
     */
    public final void init(Context context, BrushParams settings, int mask)
    {
        this.context = context;
        this.settings = settings;

        /* ------------------------------------------------------ */
        // 設定読み込み
        /* ------------------------------------------------------ */
        float bs = Dimens.baseSize;
        // mask is passed through to every preset and shell, so all of them share the same mask
        // value.
        Brush[] table =
        {
              new Brush(0, 4, 0.8f, mask, mask, bs, 0f, 0.8f, 0f, 0)
            , new Brush(0, 29106, 0.8f, mask, mask, bs, -90f, 0.8f, 0f, 0)
            , new Brush(0, 1103, 0.8f, mask, 0, bs, 180f, -0.95f, 0f, 2)
            , new Brush(0, 1001, 0.8f, mask, 0, bs, 180f, 0f, 0f, 2)
            , new Brush(0, 1304, 0.8f, mask, 0, bs, 180f, -0.9f, 0f, 2)
            , new Brush(0, 1001, 0.8f, mask, 0, bs, 180f, -0.625f, 0f, 2)
            , new Brush(0, 1001, 0.8f, mask, 0, bs, 180f, 0.625f, 0f, 2)
            , new Brush(0, 5, 0.8f, mask, 0, bs, -90f, 0.25f, 0f, 2)
            , new Brush(0, 26000, 0.8f, mask, 0, bs, 0f, 0f, 0f, 2)
        };

        // グループごとの要素数は GeometryUtil.counts に従う
        int[] counts = GeometryUtil.gridSizes;
        // Each group is allocated with the length from GeometryUtil.counts, and explicit slots are
        // then written into it. counts[0] must be at least 11, and the other groups must be at
        // least as long as the slots written, or the stores throw. Any slot not written stays null
        // and breaks the index table below.
        ShellSpec[][] spec = new ShellSpec[9][];
        ShellSpec[] group;

        // 1.
        group = spec[0] = new ShellSpec[counts[0]];
        group[0] = new ShellSpec(0, 21004, mask, mask, bs, 0f, 1.1f, 0f, 0, 1, 3);
        group[1] = new ShellSpec(0, 21004, mask, mask, bs, 0f, 1.1f, 0.625f, 0, 2, 3);
        group[2] = new ShellSpec(0, 2004, mask, mask, bs, 0f, 0.95f, 0f, 0, 3, 3);
        group[3] = new ShellSpec(0, 2004, mask, mask, bs, 0f, 0.95f, 0.625f, 0, 4, 3);
        group[4] = new ShellSpec(0, 2204, mask, mask, bs, 0f, 0.95f, 0f, 0, 5, 3);
        group[5] = new ShellSpec(0, 4, mask, mask, bs, 0f, 0.95f, 0f, 0, 6, 3);
        group[6] = new ShellSpec(0, 25004, mask, mask, bs, 90f, 0.95f, 0f, 0, 7, 3);
        group[7] = new ShellSpec(0, 504, mask, mask, bs, 0f, 0.95f, 0f, 0, 8, 3);
        group[8] = new ShellSpec(0, 8, mask, mask, bs, -90f, 0.9f, 0f, 0, 9, 3);
        group[9] = new ShellSpec(0, 25008, mask, mask, bs, -90f, 0.9f, 0f, 0, 10, 3);
        group[10] = new ShellSpec(0, 508, mask, mask, bs, -90f, 0.9f, 0f, 0, 11, 3);

        // 2.
        group = spec[1] = new ShellSpec[counts[1]];
        group[0] = new ShellSpec(0, 29000, mask, mask, bs, -90f, 0.8f, 0f, 0, 12, 2);
        group[1] = new ShellSpec(0, 29005, mask, mask, bs, -90f, 0.8f, 0f, 0, 13, 2);
        group[2] = new ShellSpec(0, 29006, mask, mask, bs, -90f, 0.8f, 0f, 0, 14, 2);
        group[3] = new ShellSpec(0, 29106, mask, mask, bs, -90f, 0.8f, 0f, 0, 15, 2);
        group[4] = new ShellSpec(0, 29105, mask, mask, bs, -90f, 0.8f, 0f, 0, 16, 2);
        group[5] = new ShellSpec(0, 29104, mask, mask, bs, -90f, 0.8f, 0f, 0, 17, 2);
        group[6] = new ShellSpec(0, 29100, mask, mask, bs, -90f, 0.8f, 0f, 0, 18, 2);
        group[7] = new ShellSpec(0, 29101, mask, mask, bs, -90f, 0.8f, 0f, 0, 19, 2);
        group[8] = new ShellSpec(0, 29102, mask, mask, bs, -90f, 0.8f, 0f, 0, 20, 2);
        group[9] = new ShellSpec(0, 29103, mask, mask, bs, -90f, 0.8f, 0f, 0, 21, 2);

        // 3.
        group = spec[2] = new ShellSpec[counts[2]];
        group[0] = new ShellSpec(2, 1201, mask, 0, bs, 180f, -0.9f, 0f, 2, 22, 0);
        group[1] = new ShellSpec(0, 1201, mask, 0, bs, 180f, -0.9f, 0f, 2, 23, 0);
        group[2] = new ShellSpec(2, 1202, mask, 0, bs, 180f, -0.9f, 0f, 2, 24, 0);
        group[3] = new ShellSpec(0, 1202, mask, 0, bs, 180f, -0.9f, 0f, 2, 25, 0);
        group[4] = new ShellSpec(2, 1203, mask, 0, bs, 180f, -0.9f, 0f, 2, 26, 0);
        group[5] = new ShellSpec(0, 1203, mask, 0, bs, 180f, -0.9f, 0f, 2, 27, 0);
        group[6] = new ShellSpec(2, 1204, mask, 0, bs, 180f, -0.9f, 0f, 2, 28, 0);
        group[7] = new ShellSpec(0, 1204, mask, 0, bs, 180f, -0.9f, 0f, 2, 29, 0);

        // 4.
        group = spec[3] = new ShellSpec[counts[3]];
        group[0] = new ShellSpec(0, 1000, mask, 0, bs, 180f, 0f, 0f, 2, 30, 0);
        group[1] = new ShellSpec(0, 1050, mask, 0, bs, 180f, 0f, 0f, 2, 31, 0);
        group[2] = new ShellSpec(0, 1001, mask, 0, bs, 180f, 0f, 0f, 2, 32, 0);
        group[3] = new ShellSpec(0, 1051, mask, 0, bs, 180f, 0f, 0f, 2, 33, 0);
        group[4] = new ShellSpec(0, 1002, mask, 0, bs, 180f, 0f, 0f, 2, 34, 0);
        group[5] = new ShellSpec(0, 1052, mask, 0, bs, 180f, 0f, 0f, 2, 35, 0);
        group[6] = new ShellSpec(0, 1003, mask, 0, bs, 180f, 0f, 0f, 2, 36, 0);
        group[7] = new ShellSpec(0, 1053, mask, 0, bs, 180f, 0f, 0f, 2, 37, 0);
        group[8] = new ShellSpec(0, 1004, mask, 0, bs, 180f, 0f, 0f, 2, 38, 0);
        group[9] = new ShellSpec(0, 1054, mask, 0, bs, 180f, 0f, 0f, 2, 39, 0);

        // 5.
        group = spec[4] = new ShellSpec[counts[4]];
        group[0] = new ShellSpec(0, 1300, mask, 0, bs, 180f, -0.9f, 0f, 2, 40, 0);
        group[1] = new ShellSpec(0, 1301, mask, 0, bs, 180f, -0.9f, 0f, 2, 41, 0);
        group[2] = new ShellSpec(0, 1302, mask, 0, bs, 180f, -0.9f, 0f, 2, 42, 0);
        group[3] = new ShellSpec(0, 1303, mask, 0, bs, 180f, -0.9f, 0f, 2, 43, 0);
        group[4] = new ShellSpec(0, 1304, mask, 0, bs, 180f, -0.9f, 0f, 2, 44, 0);
        group[5] = new ShellSpec(0, 1350, mask, 0, bs, 180f, -0.9f, 0f, 2, 45, 0);
        group[6] = new ShellSpec(0, 1351, mask, 0, bs, 180f, -0.9f, 0f, 2, 46, 0);
        group[7] = new ShellSpec(0, 1352, mask, 0, bs, 180f, -0.9f, 0f, 2, 47, 0);
        group[8] = new ShellSpec(0, 1353, mask, 0, bs, 180f, -0.9f, 0f, 2, 48, 0);
        group[9] = new ShellSpec(0, 1354, mask, 0, bs, 180f, -0.9f, 0f, 2, 49, 0);

        // 6.
        group = spec[5] = new ShellSpec[counts[5]];
        group[0] = new ShellSpec(0, 1000, mask, 0, bs, 180f, -0.625f, 0f, 2, 50, 0);
        group[1] = new ShellSpec(0, 1050, mask, 0, bs, 180f, -0.625f, 0f, 2, 51, 0);
        group[2] = new ShellSpec(0, 1001, mask, 0, bs, 180f, -0.625f, 0f, 2, 52, 0);
        group[3] = new ShellSpec(0, 1051, mask, 0, bs, 180f, -0.625f, 0f, 2, 53, 0);
        group[4] = new ShellSpec(0, 1002, mask, 0, bs, 180f, -0.625f, 0f, 2, 54, 0);
        group[5] = new ShellSpec(0, 1052, mask, 0, bs, 180f, -0.625f, 0f, 2, 55, 0);
        group[6] = new ShellSpec(0, 1003, mask, 0, bs, 180f, -0.625f, 0f, 2, 56, 0);
        group[7] = new ShellSpec(0, 1053, mask, 0, bs, 180f, -0.625f, 0f, 2, 57, 0);
        group[8] = new ShellSpec(0, 1004, mask, 0, bs, 180f, -0.625f, 0f, 2, 58, 0);
        group[9] = new ShellSpec(0, 1054, mask, 0, bs, 180f, -0.625f, 0f, 2, 59, 0);

        // 7.
        group = spec[6] = new ShellSpec[counts[6]];
        group[0] = new ShellSpec(0, 1000, mask, 0, bs, 180f, 0.625f, 0f, 2, 60, 0);
        group[1] = new ShellSpec(0, 1050, mask, 0, bs, 180f, 0.625f, 0f, 2, 61, 0);
        group[2] = new ShellSpec(0, 1001, mask, 0, bs, 180f, 0.625f, 0f, 2, 62, 0);
        group[3] = new ShellSpec(0, 1051, mask, 0, bs, 180f, 0.625f, 0f, 2, 63, 0);
        group[4] = new ShellSpec(0, 1002, mask, 0, bs, 180f, 0.625f, 0f, 2, 64, 0);
        group[5] = new ShellSpec(0, 1052, mask, 0, bs, 180f, 0.625f, 0f, 2, 65, 0);
        group[6] = new ShellSpec(0, 1003, mask, 0, bs, 180f, 0.625f, 0f, 2, 66, 0);
        group[7] = new ShellSpec(0, 1053, mask, 0, bs, 180f, 0.625f, 0f, 2, 67, 0);
        group[8] = new ShellSpec(0, 1004, mask, 0, bs, 180f, 0.625f, 0f, 2, 68, 0);
        group[9] = new ShellSpec(0, 1054, mask, 0, bs, 180f, 0.625f, 0f, 2, 69, 0);

        // 8.
        group = spec[7] = new ShellSpec[counts[7]];
        group[0] = new ShellSpec(0, 5, mask, 0, bs, -90f, 0.25f, 0f, 2, 70, 0);
        group[1] = new ShellSpec(0, 22005, mask, 0, bs, -90f, 0.5f, 0f, 2, 71, 0);
        group[2] = new ShellSpec(0, 21005, mask, 0, bs, -90f, 0.5f, 0f, 2, 72, 0);
        group[3] = new ShellSpec(0, 5, mask, 0, bs, -90f, 0.45f, 0f, 2, 73, 0);
        group[4] = new ShellSpec(0, 205, mask, 0, bs, -90f, 2f, 0f, 2, 74, 4);
        group[5] = new ShellSpec(0, 22005, mask, 0, bs, -90f, 0.65f, 0f, 2, 75, 0);
        group[6] = new ShellSpec(0, 21005, mask, 0, bs, -90f, 1f, 0f, 2, 76, 0);
        group[7] = new ShellSpec(0, 7, mask, 0, bs, -90f, 0.45f, 0f, 2, 77, 0);
        group[8] = new ShellSpec(0, 22007, mask, 0, bs, -90f, 0.5f, 0f, 2, 78, 0);
        group[9] = new ShellSpec(0, 21007, mask, 0, bs, -90f, 0.5f, 0f, 2, 79, 0);

        // 9.
        group = spec[8] = new ShellSpec[counts[8]];
        group[0] = new ShellSpec(0, 26000, mask, 0, bs, 0f, 0f, 0f, 2, 80, 0);
        group[1] = new ShellSpec(0, 3, mask, 0, bs, -90f, 0f, 0f, 2, 81, 0);
        group[2] = new ShellSpec(0, 4, mask, 0, bs, -45f, 0f, 0f, 2, 82, 0);
        group[3] = new ShellSpec(0, 5, mask, 0, bs, -90f, 0f, 0f, 2, 83, 0);
        group[4] = new ShellSpec(0, 28002, mask, 0, bs, 0f, 0f, 0f, 2, 84, 0);
        group[5] = new ShellSpec(0, 28004, mask, 0, bs, 0f, 0f, 0f, 2, 85, 0);

        // 1. の末尾2つ
        spec[0][spec[0].length-2] = new ShellSpec(0, 50004, mask, mask, bs, -90f, 1f, 0f, 0, 86, 3);
        spec[0][spec[0].length-1] = new ShellSpec(0, 50008, mask, mask, bs, -90f, 0.375f, 0f, 0, 87, 3);

        // index から (グループ, 位置) を引く表
        int count = 0;
        for (int i = 0; i < spec.length; ++i) {
            count += spec[i].length;
        }
        Point[] points = new Point[count+1];
        for (int i=0; i<spec.length; ++i) {
            for (int j=0, cnt=spec[i].length; j<cnt; ++j) {
                ShellSpec shell = spec[i][j];
                Point p = new Point();
                p.set(i, j);
                points[shell.index] = p;
            }
        }

        // 引数保存
        this.points = points;
        presets = table;
        shapes = spec;

        // The saved preset is clamped only after the tables exist, because the bound for
        // presetIndex depends on the length of the chosen group.
        if (settings.groupIndex < 0 || settings.groupIndex >= spec.length) {
            settings.groupIndex = 0;
        }
        if (settings.itemIndex < 0 || settings.itemIndex >= spec[settings.groupIndex].length) {
            settings.itemIndex = 0;
        }
        defaultShape = spec[settings.groupIndex][settings.itemIndex];

        /* ------------------------------------------------- */
        // trail
        float unit = Dimens.unit;
        // Trail rows are looked up as trailSpecs[steps][opacity]. steps is a shell variant from 0
        // to 4, and opacity is a shape type from 0 to 6, so there must be five rows of seven
        // entries.
        float unit0 = unit * 0f;
        float unit3 = unit * 3f;
        float unit1 = unit * 1f;
        float unit2 = unit * 2f;
        float unit15 = unit * 1.5f;
        trailSpecs = new PatternAttributes[][]{
             {
                  new PatternAttributes(0, 1f, unit0, 0)
                , new PatternAttributes(1, 0.375f, unit0, 2)
                , new PatternAttributes(2, 0f, unit0, 2)
                , new PatternAttributes(0, 1f, unit3, 0)
                , new PatternAttributes(1, 0.2f, unit3, 2)
                , new PatternAttributes(2, 0f, unit3, 2)
                , new PatternAttributes(0, 0.8f, unit1, 0)
            }
            , {
                  new PatternAttributes(0, 1f, unit0, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
            }
            , {
                  new PatternAttributes(0, 1f, unit0, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
            }
            , {
                  new PatternAttributes(0, 1f, unit0, 0)
                , new PatternAttributes(0, 1f, unit0, 0)
                , new PatternAttributes(0, 1f, unit1, 0)
                , new PatternAttributes(0, 1f, unit3, 0)
                , new PatternAttributes(0, 1f, unit * 4f, 0)
                , new PatternAttributes(0, 1f, unit2, 0)
                , new PatternAttributes(0, 1f, unit2, 0)
            }
            , {
                  new PatternAttributes(2, 0f, unit0, 2)
                , new PatternAttributes(1, 0.375f, unit0, 1)
                , new PatternAttributes(2, 0f, unit0, 2)
                , new PatternAttributes(2, 0f, unit15, 2)
                , new PatternAttributes(1, 0.1f, unit15, 1)
                , new PatternAttributes(2, 0f, unit15, 2)
                , new PatternAttributes(2, 0f, unit3, 2)
            }
        };

        //-------------------------------------------------
        // shape
        float sf = (settings.sizeScale <= 0f) ? 1f : settings.sizeScale;
        float shapeScale2 = sf * 9.0f / 256.0f;
        // Indexed the same way as trailSpecs: [variant 0..4][shape type 0..6].
        shapeParams = new ShapeParams[][]
        {
             { //    sizeScale　　jitter　　scatter
                 new ShapeParams( 1.4285715f, 0f   , 0f    )
                ,new ShapeParams( 1.4285715f, 3f   , 0.375f)
                ,new ShapeParams( 1.4285715f, 3f   , 0f    )
                ,new ShapeParams( 1.4285715f, 0f   , 0f    )
                ,new ShapeParams( 1.4285715f, 2f   , 0.1f  )
                ,new ShapeParams( 1.2857143f, 0f   , 0f    )
                ,new ShapeParams( 1.4285715f, 9f   , 0f    )
            }
            , {
                 new ShapeParams( 1.1764705f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 3f         , 0.375f)
                ,new ShapeParams( 1.4285715f, shapeScale2, 0f    )
                ,new ShapeParams( 1.2857143f, 0f         , 0f    )
                ,new ShapeParams( 1.2857143f, 2f         , 0.1f  )
                ,new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.2857143f, 9f         , 0f    )
            }
            , {
                 new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 3f         , 0.375f)
                ,new ShapeParams( 1.4285715f, shapeScale2, 0f    )
                ,new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 2f         , 0.1f  )
                ,new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 9f         , 0f    )
            }
            , {
                 new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.7857143f, 3f         , 0.375f)
                ,new ShapeParams( 1.7857143f, shapeScale2, 0f    )
                ,new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 2f         , 0.1f  )
                ,new ShapeParams( 1.7857143f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 9f         , 0f    )
            }
            , {
                 new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 3f         , 0.375f)
                ,new ShapeParams( 1.4285715f, shapeScale2, 0f    )
                ,new ShapeParams( 1.4285715f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 2f         , 0.1f  )
                ,new ShapeParams( 1.2857143f, 0f         , 0f    )
                ,new ShapeParams( 1.4285715f, 9f         , 0f    )
            }
        };

        //-------------------------------------------------
        // 色追加
        palette = GeometryUtil.buildPalette(new float[]{0.8f, 0.5f, 0f});
        colors = new byte[40][];
        System.arraycopy(palette, 0, colors, 0, palette.length);

        // choose color: マスクのビットが立っている色だけを先頭に詰める
        int ix = 0;
        int ofs = 0;
        int[] colors_ref = settings.selectedColors;
        for (int ref : colors_ref) {
            for (int ii = 0; ii < 32; ++ii) {
                if ((ref & (0x01 << ii)) != 0) {
                    colors[ix] = palette[ofs];
                    colorIndices[ix] = ofs;
                    ++ix;
                }

                if (++ofs >= 40) {
                    break;
                }
            }

            if (ofs >= 40) {
                break;
            }
        }
        // A colorCount of 0 makes chooseColor pick from the whole palette instead of the packed
        // list.
        settings.colorCount = ix;

        palette2 = GeometryUtil.buildPalette(new float[]{0.6f, 0.4f, 0f});

        // 保存済みファイルを削除
        for (ShellSpec[] list : shapes) {
            for (ShellSpec shell : list) {
                // Each shell has seven files, for k from 0 to 6. The index and k are joined as
                // text, so index 12 with k = 3 gives prefix + "123" + suffix.
                for (int k = 0; k < 7; ++k) {
                    int idx = shell.index;
                    int idx_val = BrushConstants.NONE; // アクセスするだけ
                    String filename = FileNames.prefix + idx + k + FileNames.suffix;
                    this.context.deleteFile(filename);
                }
            }
        }
    }

    //--------------------------------
    // 種の選択
    // ロック中または shapeMode != 0 のときはランダム、
    // それ以外は保存しているカーソルから順に選ぶ。
    //--------------------------------
    public final void chooseShape(BrushSettings set)
    {
        int[] buffer = new int[7];
        int cln_mask = set.settings.patternMask & (0b01111111);
        cln_mask = (cln_mask != 0) ? cln_mask : 0b01111111;

        if (set.locked || settings.orderMode != 0 )
        {
            int cn = 0;
            if ((cln_mask & 0x01) != 0) {
                buffer[cn] = 0; ++cn;
            }
            if ((cln_mask & 0x02) != 0) {
                buffer[cn] = 1; ++cn;
            }
            if ((cln_mask & 0x04) != 0) {
                buffer[cn] = 2; ++cn;
            }
            if ((cln_mask & 0x08) != 0) {
                buffer[cn] = 3; ++cn;
            }
            if ((cln_mask & 0x10) != 0) {
                buffer[cn] = 4; ++cn;
            }
            if ((cln_mask & 0x40) != 0) {
                buffer[cn] = 6; ++cn;
            }
            if ((cln_mask & 0x20) != 0) {
                buffer[cn] = 5; ++cn;
            }

            // cln_mask is never zero here, so cn is at least 1 when these checks run.
            if (cn == 0) {
                set.opacity = random.nextInt(7);
                return;
            } else if (cn == 1) {
                set.opacity = buffer[0];
                return;
            }

            set.opacity = buffer[random.nextInt(cn)];
            return;

        } else {
            // カーソル位置から最初に有効な種を探す
            int i = settings.shapeCursor, cnt, pos = i, rvs_pos;

            for (cnt = 0; cnt < 7; ++cnt) {
                if ((0x01 << i & cln_mask) != 0) {
                    // 採用対象
                    pos = i;
                    break;
                }

                ++i;
                i = (i < 7) ? i : 0;
            }

            // 次回のカーソル
            rvs_pos = pos;
            for (cnt = 0; cnt < 7; ++cnt) {
                ++rvs_pos;
                rvs_pos = (rvs_pos < 7) ? rvs_pos : 0;

                if ((0x01 << rvs_pos & cln_mask) != 0) {
                    break;
                }
            }
            settings.shapeCursor = rvs_pos;

            set.opacity = pos;
        }
    }

    /**
     * shape種類毎のパラメーター設定
     * @param set
     */
    public final void applyShapeParams(BrushSettings set)
    {
        set.hardness = 0.8f;

        int id = set.steps;
        ShapeParams shape = shapeParams[id][set.opacity];

        set.sizeX *= shape.sizeScale;
        set.jitter = shape.jitter;
        set.scatter = shape.scatter;
    }

    //--------------------------------
    // 種類毎の描画スタイル設定
    //--------------------------------
    public final void configureType(BrushSettings set, boolean smudge)
    {
        set.radius = 0.375f;
        set.hardness = 0.64000005f;
        int steps = set.steps;

        if (steps == 2) {
            // 1 in 6 draws gives style 1, 1 in 6 gives style 2, and the rest give style 0. The
            // style picks the gradient used in drawFirework.
            int r = random.nextInt(6);
            if (r == 0) {
                set.style = 1;
            } else if (r == 1) {
                set.style = 2;
            } else {
                set.style = 0;
            }
            set.radius = 1f;
            switch (set.opacity) {
            case 1:
                set.opacity = 5;
                set.mirror = true;
                set.jitter = 5f;
                break;
            case 2:
                set.opacity = 5;
                set.mirror = true;
                set.jitter = 7f;
                break;
            case 3:
                set.opacity = 3;
                set.mirror = true;
                set.jitter = 7f;
                break;
            case 4:
                set.opacity = 3;
                set.mirror = true;
                set.jitter = 10f;
                break;
            case 5:
                set.opacity = 4;
                set.mirror = true;
                set.jitter = 5f;
                break;
            case 6:
                set.mirror = true;
                set.enabled = false;
                set.jitter = 5f;
                break;
            default:
                set.jitter = 5f;
                set.scatter = 1f;
                set.radius = set.pressureScale;
                return;
            }
            set.scatter = 1f;
            set.radius = set.pressureScale * 0.5f;
            return;
        }

        if (steps == 3) {
            // During smudging, 9 in 10 draws give the linear style 0. Otherwise, and always
            // outside smudging, the style is 1.
            if (smudge && random.nextInt(10) != 0) {
                set.style = 0;
            } else {
                set.style = 1;
            }
            set.jitter = 0f;
            set.scatter = 0f;
            switch (set.opacity) {
            case 1:
            case 3:
                set.opacity = 3;
                break;
            case 2:
            case 4:
                set.opacity = 5;
                break;
            case 5:
                set.opacity = 4;
                set.mirror = true;
                set.hardness = 0.64000005f;
                set.scatter = 0.5f;
                set.radius = set.pressureScale * 0.5f;
                set.visible = false;
                return;
            case 6:
                set.mirror = true;
                set.enabled = false;
                set.hardness = 0.512f;
                set.radius = set.pressureScale;
                set.visible = false;
                return;
            default:
                set.radius = set.pressureScale;
                set.hardness = 0.71999997f;
                return;
            }
            set.mirror = true;
            set.hardness = 0.64000005f;
            set.radius = set.pressureScale * 0.5f;
            return;
        }

        set.style = 0;
        if (steps == 4) {
            switch (set.opacity) {
            case 1:
            case 2:
                set.jitter = set.settings.gravity * 20f;
                break;
            case 3:
                set.opacity = 4;
                set.mirror = true;
                set.jitter = set.settings.gravity * 10f;
                set.scatter = 0f;
                set.radius = set.pressureScale * 0.5f;
                return;
            case 4:
                set.mirror = true;
                set.jitter = set.settings.gravity * 20f;
                set.scatter = 0.375f;
                set.radius = set.pressureScale * 0.5f;
                return;
            case 5:
                set.mirror = true;
                set.jitter = 20f * set.settings.gravity;
                set.radius = set.pressureScale * 0.5f;
                return;
            case 6:
                set.mirror = true;
                set.enabled = false;
                set.jitter = set.settings.gravity * 20f;
                set.scatter = 0f;
                break;
            default:
                set.jitter = set.settings.gravity * 10f;
                set.scatter = 0f;
                break;
            }
        } else {
            switch (set.opacity) {
            case 1:
            case 2:
                set.jitter = set.settings.gravity * 20f;
                set.hardness = (float) (0.64000005f * 0.9);
                break;
            case 3:
                set.mirror = true;
                set.radius = set.pressureScale * 0.5f * 0.75f;
                return;
            case 4:
                set.mirror = true;
                set.jitter = set.settings.gravity * 20f;
                set.hardness = (float) (0.64000005f * 0.9);
                set.radius = set.pressureScale * 0.5f;
                return;
            case 5:
                set.mirror = true;
                set.jitter = 20f * set.settings.gravity;
                set.radius = set.pressureScale * 0.5f;
                return;
            case 6:
                set.enabled = false;
                set.mirror = true;
                break;
            default:
                break;
            }
        }
        // The cases that break here reset radius to the full pressure scale. The cases that return
        // keep their halved radius.
        set.radius = set.pressureScale;
    }

    /**
     * Turns the brush size into a size scaled by spacing, and sets angle from that size. It may
     * also randomise the direction in sizeY. spacing must be non-zero.
     */
    public final void computeVelocity(BrushSettings set)
    {
        float rs = 1f / set.spacing;
        float length;

        if ((set.alpha & 1) != 0) {
            // 下限を割合で決めてランダムな大きさにする
            float ratio = (set.tip.variant == 1) ? 0.625f : set.centerX;
            int r = (int)(set.sizeX * ratio);
            length = random.nextInt((int)(set.sizeX - r + 1f)) + r;
        } else {
            length = set.sizeX;
        }

        // For example, a length of 100 with spacing 2 gives sizeX 200 and angle 200/256 ≈ 0.78.
        set.sizeX = length * 4f * rs;
        set.angle = set.sizeX / 256f;

        float angle;
        // Bit 4 takes precedence over bit 8, and bit 8 over bit 2. Bit 4 adds one of eight preset
        // angles, and bit 8 adds 0 or 45 degrees. Bit 2 adds a jitter from -19 to +20 degrees
        // without normalising the result. With none of these bits set, sizeY is left unchanged.
        if ((set.alpha & 4) != 0) {
            angle = BrushParams.angleForStep(random.nextInt(8));
            angle = AppUtils.normalizeAngle(set.sizeY + angle);
        } else if ((set.alpha & 8) != 0) {
            angle = random.nextInt(2) * 45f;
            angle = AppUtils.normalizeAngle(set.sizeY + angle);
        } else if ((set.alpha & 2) != 0) {
            angle = set.sizeY + 20f - random.nextInt(40);
        } else {
            return;
        }

        set.sizeY = angle;
    }

    //--------------------------------
    // 色選択
    // ロック中または colorMode != 0 のときはランダム、
    // それ以外は保存しているカーソルから順に選ぶ。
    //--------------------------------
    public final void chooseColor(BrushSettings set)
    {
        int count = set.settings.colorCount;
        int ix;
        if (set.locked || settings.colorMode != 0)
        {
            if ( count == 0) {
                ix = random.nextInt(colors.length);
                set.pattern = palette[ix];
            } else {
                ix = random.nextInt(count);
                set.pattern = colors[ix];
                ix = colorIndices[ix];
            }
            set.flowRate = ix;

        }  else {
            if ( count == 0) {
                // The cursor is checked against the list in use before it is read, and advanced
                // only afterwards. Running past the end therefore wraps to 0 on the next call
                // rather than here.
                if (settings.colorCursor < 0 || colors.length <= settings.colorCursor) {
                    settings.colorCursor = 0;
                }
                ix = settings.colorCursor;
                set.pattern = palette[ix];
            } else {
                if (settings.colorCursor < 0 || count <= settings.colorCursor) {
                    settings.colorCursor = 0;
                }

                ix = settings.colorCursor;
                set.pattern = colors[ix];
                ix = colorIndices[ix];
            }

            set.flowRate = ix;
            ++settings.colorCursor;
        }
    }

    /** 花火描画処理
     * @param settings
     */
    public final int drawFirework(BrushParams settings
            , PixelBrush n
            , float spacing
            , float origin_rand
            , int calc_times
            , boolean lock)
    {
        ShellSpec spec = defaultShape;

        /* ------------------------------------------------- */
        BrushSettings factor = new BrushSettings();

        factor.alpha = settings.randomChoice;
        factor.sizeX = settings.size;
        // 中心角度
        factor.sizeY = settings.angle;
        factor.pressureScale = settings.opacity;

        // 設定値
        factor.tip.copyFrom(spec);
        factor.tip.index = spec.index;
        factor.tip.variant = spec.variant;

        factor.spacing = spacing;
        factor.settings = settings;
        factor.steps = spec.variant;
        factor.jitter = factor.tip.jitter;
        factor.locked = lock;
        if (0f < origin_rand) {
            factor.centerX = origin_rand;
        }

        //-------------------------------------------------
        chooseShape(factor);
        computeVelocity(factor);
        chooseColor(factor);
        applyShapeParams(factor);
        configureType(factor, false);

        // ロックのとき、色味・重み・コードをランダムに変える
        if (factor.locked) {
            // Only tip codes strictly between 50000 and 60000 are varied, and only while locked.
            // The code can be raised by 0, 10, 20 or 30.
            if (50000 < factor.tip.shapeId
                    && factor.tip.shapeId < 60000)
            {
                int idx;
                float[] colors = {0f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f};
                idx = random.nextInt(6);
                factor.tip.hueShift = colors[idx];

                float[] weigth = {0.25f, 0.375f, 0.5f, 0.625f, 0.75f};
                idx = random.nextInt(5);
                factor.tip.ratio = weigth[idx];

                int[] v = {0, 10, 20, 30};
                factor.tip.shapeId += v[random.nextInt(4)];
            }
        }

        // 半径がおかしかったら修正
        int radius = (int) Math.ceil(factor.sizeX);
        if (radius <= 0) {
            factor.sizeX = 1f;
            radius = 1;
        }
        // 最低50px
        if (radius < 50 && factor.mirror) {
            factor.centerY = radius / 50f;
            factor.sizeX = radius = 50;
        }

        if (radius > 1024) {
            factor.sizeX = radius = 1024;
        }

        Bitmap bitmap0;
        // The trail layer is looked up with the remapped shape type from configureType, not the
        // one chooseShape picked.
        if (factor.enabled) {
            factor.tip.style = trailSpecs[factor.steps][factor.opacity].type;
            bitmap0 = GeometryUtil.createBitmap(factor, Bitmap.Config.ARGB_8888);
        } else {
            bitmap0 = null;
        }
        Bitmap effect_material = null;

        // A gradient source bitmap is made only when calc_times has a bit set above bit 0 and the
        // colour's palette index is not 0. In every other case sourceBitmap becomes null.
        if ((calc_times & ~1) != 0
                && factor.flowRate != 0)
        {
            byte[] p = factor.pattern;
            int argb = Color.argb(255, p[0]&0xff, p[1]&0xff, p[2]&0xff);
            int style = factor.style;
            if (style == 0) {
                if (0 < radius) {
                    effect_material = AppUtils.createBitmapSafe(radius
                            , radius, Bitmap.Config.ARGB_8888);
                    drawLinearGradient(effect_material, random.nextInt(4), argb);
                }
            } else if (style == 1 || style == 2) {
                int half = (int)(radius * 0.5f);
                if (0f < half) {
                    effect_material = AppUtils.createBitmapSafe(radius
                            , radius, Bitmap.Config.ARGB_8888);
                    if (factor.style == 2) {
                        drawRadialGradient(effect_material, half, argb, Color.WHITE);
                    } else {
                        drawRadialGradient(effect_material, half, Color.WHITE, argb);
                    }
                }
            }
        }

        // 作る
        BitmapBuffer bitmapBuffer = renderShell(factor, radius);
        byte[] pattern = factor.pattern;

        //-------------------------------------------------
        n.blendMode = factor.mixMode;
        AppUtils.recycleBitmap(n.maskBitmap);
        n.maskBitmap = bitmap0;
        AppUtils.recycleBitmap(n.sourceBitmap);
        n.sourceBitmap = effect_material;
        n.maskLayer = bitmapBuffer;
        n.colorTable = pattern;
        n.width = radius;
        n.height = radius;
        // Bit 0 of mode is cleared and then set again only when a colour table exists and both
        // sizes are positive. The other mode bits are kept.
        n.mode &= ~1;
        if (!(n.colorTable == null || n.width <= 0 || n.height <= 0)) {
            n.mode |= 1;
        }

        return radius;
    }

    /**
     * @see #drawFirework
     */
    public final int drawFireworkAlt(BrushParams settings
            , SmudgeBrush n
            , float spacing
            , float origin_rand
            , int calc_times
            , boolean lock)
    {
        ShellSpec spec = defaultShape;

        /* ------------------------------------------------- */
        BrushSettings factor = new BrushSettings();

        factor.alpha = settings.randomChoice;
        factor.sizeX = settings.size;
        // 中心角度
        factor.sizeY = settings.angle;
        factor.pressureScale = settings.opacity;

        // 設定値
        factor.tip.copyFrom(spec);
        factor.tip.index = spec.index;
        factor.tip.variant = spec.variant;

        factor.spacing = spacing;
        factor.settings = settings;
        factor.steps = spec.variant;
        factor.jitter = factor.tip.jitter;
        factor.locked = lock;
        if (0f < origin_rand) {
            factor.centerX = origin_rand;
        }

        //-------------------------------------------------
        chooseShape(factor);
        computeVelocity(factor);
        chooseColor(factor);

        // 黒のときは先頭の色に置き換える
        byte[] p0 = factor.pattern;
        // The comparison uses the colour's bytes. A pattern with fewer than three entries would
        // throw here.
        if ((0x00 == p0[0]) && (0x00 == p0[1]) && (0x00 == p0[2])) {
            factor.pattern = palette[0];
        }

        applyShapeParams(factor);
        configureType(factor, true);

        // ロックのとき、色味・重み・コードをランダムに変える
        if (factor.locked) {
            if (50000 < factor.tip.shapeId
                    && factor.tip.shapeId < 60000)
            {
                int idx;
                float[] colors = {0f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f};
                idx = random.nextInt(6);
                factor.tip.hueShift = colors[idx];

                float[] weigth = {0.25f, 0.375f, 0.5f, 0.625f, 0.75f};
                idx = random.nextInt(5);
                factor.tip.ratio = weigth[idx];

                int[] v = {0, 10, 20, 30};
                factor.tip.shapeId += v[random.nextInt(4)];
            }
        }

        // 半径がおかしかったら修正
        int radius = (int) Math.ceil(factor.sizeX);
        if (radius <= 0) {
            factor.sizeX = 1f;
            radius = 1;
        }
        // 最低50px
        if (radius < 50 && factor.mirror) {
            factor.centerY = radius / 50f;
            factor.sizeX = radius = 50;
        }

        if (radius > 1024) {
            factor.sizeX = radius = 1024;
        }

        Bitmap bitmap0;
        if(factor.enabled){
            factor.tip.style = trailSpecs[factor.steps][factor.opacity].type;
            bitmap0 = GeometryUtil.createBitmap(factor, Bitmap.Config.ARGB_8888);
        } else {
            bitmap0 = null;
        }
        Bitmap effect_material = null;
        if ((calc_times & ~1) != 0
                && factor.flowRate != 0)
        {
            // palette2 must have an entry for every palette index that flowRate can hold.
            byte[] pal = palette2[factor.flowRate];
            int argb = Color.argb(255
                    , pal[0] & 0xff
                    , pal[1] & 0xff
                    , pal[2] & 0xff);
            int style = factor.style;
            // Any style other than 1 or 2 gets the linear gradient here, whereas drawFirework
            // handles style 0 only.
            if (style != 1 && style != 2) {
                if(0 < radius){
                    effect_material = AppUtils.createBitmapSafe(radius
                            , radius, Bitmap.Config.ARGB_8888);
                    drawLinearGradient(effect_material, random.nextInt(4), argb);
                }
            } else {
                int half = (int)(radius * 0.5f);
                if (0f < half) {
                    effect_material = AppUtils.createBitmapSafe(radius
                            , radius, Bitmap.Config.ARGB_8888);
                    if (factor.style == 2) {
                        drawRadialGradient(effect_material, half, argb, Color.WHITE);
                    } else {
                        drawRadialGradient(effect_material, half, Color.WHITE, argb);
                    }
                }
            }
        }

        // 作る
        BitmapBuffer bitmapBuffer = renderShell(factor, radius);
        byte[] pattern = factor.pattern;

        //-------------------------------------------------
        n.blendMode = factor.mixMode;
        AppUtils.recycleBitmap(n.maskBitmap);
        n.maskBitmap = bitmap0;
        AppUtils.recycleBitmap(n.sourceBitmap);
        n.sourceBitmap = effect_material;
        n.maskLayer = bitmapBuffer;
        n.colorTable = pattern;
        n.width = radius;
        n.height = radius;
        n.mode &= ~1;
        if (!(n.colorTable == null || n.width <= 0 || n.height <= 0)) {
            n.mode |= 1;
        }

        return radius;
    }

    /**
     * 形と形状作成.
     * mirror のときだけ生成し、それ以外は null
     */
    public final BitmapBuffer renderShell(BrushSettings set
        , int dst_size
    )
    {
        BitmapBuffer buffer;
        Bitmap  bitmap = null;
        if (set.mirror) {
            //-------------------------------------------------
            byte[] dat = set.pattern;
            // The pattern is usually a shared palette entry, so it is painted white only for the
            // mask render and restored afterwards. The restore also runs when the render throws,
            // because the exception is caught above it.
            final byte save_r = dat[0], save_g = dat[1], save_b = dat[2];

            set.radius *= 2f;

            // 一時的に白で描く
            dat[0] = dat[1] = dat[2] = (byte) 0xff;

            //-------------------------------------------------
            final ShellSpec s = set.tip;
            final int variant = s.variant;
            final float size = set.sizeX;

            int layer = s.style;
            float jitter = set.jitter;
            float wetness = set.wetness;
            float hardness = set.hardness;
            float scale = 4f;
            float scale2 = 1f;

            switch (set.opacity)
            {
            case 3:
                if (variant == 2) {
                    jitter = 4f * size / 256f;
                    hardness = 0.64000005f;
                    scale2 = 2f;
                } else if (variant == 3) {
                    if (s.index > 2) {
                        s.ratio *= 0.7f;
                        hardness = 0.32000002f;
                    } else {
                        hardness = 0.512f;
                    }
                    jitter = 0f;
                    scale2 = 1.5f;
                } else if (variant == 4) {
                    jitter = 4f * size / 256f * set.settings.gravity;
                    hardness = 0.7f;
                    scale2 = 0.5f;
                } else {
                    jitter = 0f;
                    hardness = 0.7f;
                }
                // With the default scale2 of 1, wetness is size × 0.046875. For example, size 256
                // gives 12, and with scale2 = 2 it gives 24.
                wetness = size * 0.5f * 0.375f * 0.25f * scale2;
                layer = 0;
                break;

            case 4:
                if (variant == 2) {
                    jitter = 8f * size / 256f * 1.5f;
                    layer = 0;
                    scale = 0.5f;
                } else if (variant == 3) {
                    s.jitter = 0f;
                    s.anchor = -1;
                    set.mixMode = 1;
                    layer = 0;
                    jitter = 0f;
                    hardness = 0.63f;
                    scale = 0.25f;
                } else {
                    jitter *= 1.5f;
                    if (variant != 4) {
                        set.scatter = 0.375f;
                        if (s.kind == 2) {
                            hardness *= 1.15f;
                        }
                    } else {
                        set.scatter = 0f;
                    }
                    layer = 1;
                    scale = 2f;
                }
                wetness = size * 0.5f * 0.375f * 0.25f * scale;
                break;

            case 5:
                if (variant == 2) {
                    scale = s.shapeId < 100 ? 0.5f : 1f;
                    jitter = size * 0.5f / 256f * 1.5f;
                    layer = 1;
                } else if (variant == 3) {
                    float weight = s.ratio;
                    if (s.shapeId % 100 <= 4 && weight < 1f) {
                        if (s.aspect == 0f) {
                            s.ratio = weight * 0.8f;
                        } else {
                            s.ratio = weight * 0.945f;
                            scale = 1.5f;
                        }
                        set.mixMode = 1;
                    } else {
                        set.mixMode = 0;
                        s.ratio *= 0.8f;
                        scale = 2f;
                    }
                    layer = 0;
                    jitter = 0f;
                } else {
                    if (variant != 4 && s.kind == 2) {
                        hardness *= 1.15f;
                    }
                    jitter = (float) (jitter * 1.5);
                    layer = 2;
                    scale = 2f;
                }
                wetness = size * 0.5f * 0.375f * 0.25f * scale;
                break;

            case 6:
                if (variant == 2) {
                    layer = 0;
                    scale2 = 0.25f;
                } else if (variant == 3) {
                    scale2 = 0.75f;
                    layer = 0;
                    jitter = 0f;
                } else if (variant == 4) {
                    layer = 2;
                } else {
                    layer = 0;
                    jitter = 0f;
                }
                wetness = size * 0.5f * 0.375f * 0.25f * scale2;
                hardness = 0.7f;
                break;

            // Other shape types keep the hardness, jitter and wetness already in set.
            default:
                break;
            }

            set.hardness = hardness;
            set.jitter = jitter;
            set.wetness = wetness;
            s.style = layer;

            //-------------------------------------------------
            try
            {
                if (set.visible)
                {
                    int code = s.shapeId;
                    // Visible tips with codes between 50000 and 60000 move up by 1000. Their
                    // wetness becomes 0.4 of the value before, then ×1.5, or ×2 when the code ends
                    // in 8. For example, a wetness of 10 becomes 6, or 8 when the code ends in 8.
                    if (50000 < code && code < 60000) {
                        code = code + 1000;
                        s.shapeId = code;
                        set.hardness = 0.625f;
                        float reduced = wetness * 0.4f;
                        set.wetness = reduced;

                        if (code % 10 != 8) {
                            set.wetness = reduced * 1.5f;
                        } else {
                            set.wetness = reduced * 2f;
                        }
                    }
                }

                bitmap = GeometryUtil.createBitmap(set, Bitmap.Config.ALPHA_8);

                buffer = new BitmapBuffer();
                GeometryUtil.blurBitmapInto(context
                        , buffer, dst_size, dst_size
                        , bitmap
                        , set.wetness
                );
            }
            catch (Exception e) {
                buffer = null;
            }
            finally
            {
                AppUtils.recycleBitmap(bitmap);
            }

            // 色を戻す
            byte[] restore = set.pattern;
            restore[0] = save_r; restore[1] = save_g; restore[2] = save_b;
        } else {
            buffer = null;
        }

        return buffer;
    }

}
