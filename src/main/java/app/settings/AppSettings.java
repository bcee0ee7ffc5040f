/*
 * Holds the app's user settings in public fields and stores them as a small XML file in the app's
 * private storage. The constructor and reset() fill in defaults. load() reads the file with a pull
 * parser and copies each recognised element's attribute into its field. save() writes every
 * persisted field back as one element under a root element. Element and attribute names come from
 * string resources, so load and save must use the same resource keys for a round trip to work. A
 * failed load resets the persisted fields to defaults, a failed save is silent, and startMode,
 * pivotX, pivotY and scale are never written or read.
 */
package app.settings;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.eltabex.android.glittereditor.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//=========================================================
// AppSettingsクラス
//=========================================================
public final class AppSettings{
	// デフォルトの画像縮小率
	public static int defaultImageResolution = 1;

	// バージョンコード
	public int  versionCode;
	public boolean hintStart;   //起動時ヒントのチェック
	/**
	 * The only boolean whose default in reset() is true, yet a present element with a missing or
	 * unreadable attribute still loads it as false.
	 */
	public boolean hintShow;    //実行中ヒントのチェック
	public boolean saveSessionHint; //セッション保存のヒント
	public boolean undoRecordBlur;  //undo中におけるブラーの状態保存のチェック
	/**
	 * Kept in 0..2 by load(), which replaces any other value with defaultImageResolution; that
	 * static is public and read at call time, so changing it changes later resets and load
	 * fallbacks.
	 */
	public int  imageResolution; //画像の縮小率
	/**
	 * Plain text that load() never sets to null; a missing attribute becomes an empty string.
	 */
	public String sessionDateTime; // 最近のセッションのセーブ日時
	public int reviewEnabled; //評価機能を有効にするか
	public String reviewYyyymmdd;  //評価機能の日付
	public int reviewAfterCount; //評価機能のカウント
	public int reviewYyyymmddCount;  //その日付でのカウント
	public int reviewYyyymmddSaveCount; //その日付での保存カウント
	/**
	 * The three colour records are stored and loaded without any range check; reset() gives them
	 * 0, 0 and 11.
	 */
	public int toolColorBackgroundItem;  // 色選択の記録 背景色
	public int toolColorNormalItem;      // 色選択の記録 通常項目色
	public int toolColorSelectItem;      // 色選択の記録 選択項目色
    public int fullscreenHintFullscreen;	    // フルスクリーンヒントを表示するか
    public int fullscreenKinds;  // フルスクリーン設定の状態
    /**
     * reset() sets 128, but load() keeps only the 128 bit of the stored value and gives 0 when the
     * element is absent.
     */
    public int toolTwHidePages;  // エフェクトツールの隠したページ

    // ヒント001の記録
    public int hint001;

    // Not saved: the state of the current run (the last start request, and the pivot and scale
    // that the settings screen keeps while it is open).
    public int startMode;
    /**
     * reset() does not touch these, so they keep their values across reset() and load() as well.
     */
    public int pivotX, pivotY, scale;

	//============================
	//コンストラクタ
	//============================
	public AppSettings(){
		// Defaults are set here so a new object is usable even if load() is never called or fails.
		reset();
	}

	//============================
	//reset
	//============================
	public final void reset() {
		// These are the values a failed load() falls back to; on a readable file, fields whose
		// element is missing keep whatever value they had before load(), not these.
		versionCode = 0;
		hintStart = false;
		hintShow = true;
		saveSessionHint = false;
		undoRecordBlur = false;
		// Uses the static's current value, not a fixed 1.
		imageResolution = defaultImageResolution;
		sessionDateTime = "";
		reviewEnabled = 0;
		reviewYyyymmdd = "";
		reviewAfterCount = 0;
		reviewYyyymmddCount = 0;
		reviewYyyymmddSaveCount = 0;
		toolColorBackgroundItem = 0;
		toolColorNormalItem = 0;
		toolColorSelectItem = 11;
        fullscreenHintFullscreen = 0;
        fullscreenKinds = 2;
        toolTwHidePages = 128;
        hint001 = 0;
	}

	//============================
	// load
	//============================
	public final boolean load(Context context, String filename) {
		// Becomes true only when parsing reaches the end of the document without a caught
		// exception.
		boolean retResult = false;
		// The stream, and with it the reader, is closed on every path.
		try (FileInputStream fileInput = context.openFileInput(filename)) {
			// Decoded as UTF-8, matching the encoding save() writes.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInput, "UTF-8"));
            // Unlike every other field, this one is cleared before parsing, so a file lacking the
            // element yields 0 rather than the reset() value 128.
            toolTwHidePages = 0;  // タグが無い場合に備えて予め0に初期化
			//読み込む
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(bufferedReader);
			int eventType = xml.getEventType();
			// Each pass handles the current event and then advances with next(); the condition
			// tests the event just handled, so the loop stops right after the END_DOCUMENT pass.
			do{
				eventType = xml.getEventType();
				// getName() gives null for events such as START_DOCUMENT and TEXT, but nodeName is
				// dereferenced only in the START_TAG case, where it has a name.
				String nodeName = xml.getName();
				switch( eventType ){
				// Every start tag, the root included, is checked against every known name; unknown
				// names match nothing and are skipped, and a repeated element overwrites the
				// earlier value.
				case XmlPullParser.START_TAG:{
					//バージョンコード
					if(nodeName.equals(context.getString(R.string.app_setting_version_code_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int verCode = 0;
						// A missing attribute gives null, which parseInt rejects like bad text, so
						// an element without a readable number sets the field to 0 instead of
						// keeping its old value.
						try{ verCode = Integer.parseInt(temp);}catch(Exception e){}
						versionCode = verCode;
					}
					//起動ヒントを表示するか
					if(nodeName.equals(context.getString(R.string.app_setting_hint_start_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.enable));
						// parseBoolean returns true only for "true" in any letter case; a missing
						// attribute or any other text gives false.
						boolean hint = Boolean.parseBoolean(temp);
						hintStart = hint;
					}
					//実行中ヒントを表示するか
					if(nodeName.equals(context.getString(R.string.app_setting_hint_show_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.enable));
						boolean hint = Boolean.parseBoolean(temp);
						hintShow = hint;
					}
					//ヒント（セッション保存）
					if(nodeName.equals(context.getString(R.string.app_setting_hint_save_session_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.enable));
						boolean hint = Boolean.parseBoolean(temp);
						saveSessionHint = hint;
					}
					//undo中のブラーの状態保存（デフォルトfalse）
					if(nodeName.equals(context.getString(R.string.app_setting_undo_record_blur_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.enable));
						boolean trueFalse = Boolean.parseBoolean(temp);
						undoRecordBlur = trueFalse;
					}
					//画像の縮小率
					if(nodeName.equals(context.getString(R.string.app_setting_image_resolution_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int res = defaultImageResolution;
						try{ res = Integer.parseInt(temp);}catch(Exception e){}
						// 0～2の範囲外ならデフォルト値に戻す
						if(res < 0 || res > 2){ res = defaultImageResolution;}
						imageResolution = res;
					}
					//セッションの保存日時
					if(nodeName.equals(context.getString(R.string.app_setting_session_date_time_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.string));
						String str = "";
						// Keeps the field non-null even when the attribute is absent.
						if(temp != null){ str = temp;}
						try{sessionDateTime = str;}catch(Exception e){}
					}
					//評価機能を有効にするか
					if(nodeName.equals(context.getString(R.string.app_setting_review_enabled_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int i = 0;
						try{ i = Integer.parseInt(temp);}catch(Exception e){}
						// Same 0 fallback as versionCode; the review counters accept any integer,
						// including negative ones.
						reviewEnabled = i;
					}
					//評価機能の日付
					if(nodeName.equals(context.getString(R.string.app_setting_review_yyyymmdd_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.string));
						String str = "";
						if(temp != null){ str = temp;}
						try{reviewYyyymmdd = str;}catch(Exception e){}
					}
					//評価機能のカウント
					if(nodeName.equals(context.getString(R.string.app_setting_review_after_count_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int i = 0;
						try{ i = Integer.parseInt(temp);}catch(Exception e){}
						reviewAfterCount = i;
					}
					//その日付でのカウント
					if(nodeName.equals(context.getString(R.string.app_setting_review_yyyymmdd_count_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int i = 0;
						try{ i = Integer.parseInt(temp);}catch(Exception e){}
						reviewYyyymmddCount = i;
					}
					//その日付での保存カウント
					if(nodeName.equals(context.getString(R.string.app_setting_review_yyyymmdd_save_count_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int i = 0;
						try{ i = Integer.parseInt(temp);}catch(Exception e){}
						reviewYyyymmddSaveCount = i;
					}
					//色選択の記録 背景色
					if(nodeName.equals(context.getString(R.string.app_setting_tool_color_background_item_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int m = 0;
						try{ m = Integer.parseInt(temp);}catch(Exception e){}
						toolColorBackgroundItem = m;
					}
					//色選択の記録 通常項目色
					if(nodeName.equals(context.getString(R.string.app_setting_tool_color_normal_item_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int m = 0;
						try{ m = Integer.parseInt(temp);}catch(Exception e){}
						toolColorNormalItem = m;
					}
					//色選択の記録 選択項目色
					if(nodeName.equals(context.getString(R.string.app_setting_tool_color_select_item_tag))){
						String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
						int m = 0;
						try{ m = Integer.parseInt(temp);}catch(Exception e){}
						toolColorSelectItem = m;
					}
                    // フルスクリーンヒントを表示するか
                    if(nodeName.equals(context.getString(R.string.app_setting_fullscreen_hint_fullscreen_tag))){
                        String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
                        int m = 0;
                        try{ m = Integer.parseInt(temp);}catch(Exception e){}
                        fullscreenHintFullscreen = m;
                    }
                    // フルスクリーン設定の状態
                    if(nodeName.equals(context.getString(R.string.app_setting_fullscreen_kinds_tag))){
                        String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
                        int m = 0;
                        try{ m = Integer.parseInt(temp);}catch(Exception e){}
                        fullscreenKinds = m;
                    }
                    // エフェクトツールの隠したページ設定
                    if(nodeName.equals(context.getString(R.string.app_setting_tool_tw_hide_pages_tag))){
                        String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
                        int m = 0;
                        try{ m = Integer.parseInt(temp);}catch(Exception e){}
                        // For example 200 & 128 = 128 and 127 & 128 = 0, so only that one bit
                        // survives a round trip even though save() writes the whole value.
                        toolTwHidePages = (m & 128);  // bit7のみ残す
                    }
                    // ヒント001の記録
                    if(nodeName.equals(context.getString(R.string.app_setting_hint001_tag))){
                        String temp = xml.getAttributeValue(null, context.getString(R.string.integer));
                        int m = 0;
                        try{ m = Integer.parseInt(temp);}catch(Exception e){}
                        hint001 = m;
                    }
					break;
				}
				case XmlPullParser.TEXT:{
					break;
				}
				// END_TAG needs no handling and simply leaves the switch.
				case XmlPullParser.END_TAG:{
				}
				}
				// Advances to the next event; malformed XML throws XmlPullParserException here,
				// which ends the load as a failure.
				xml.next();
			}while (eventType != XmlPullParser.END_DOCUMENT);
			retResult = true;
		}
		catch (FileNotFoundException e) {}
        catch (IOException e) {}
		catch( XmlPullParserException e){}
		// On any caught failure, including a missing file on first run, values read before the
		// error are discarded by resetting every field that reset() covers.
		if( ! retResult){
			reset();
		}
		return retResult;
	}

	//============================
	// save
	//============================
	public final void save(Context context, String filename) {
		// MODE_PRIVATE replaces the existing file with the new content, which is visible only to
		// this app. The stream is closed on every path.
		try (FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			// Encodes as UTF-8 to match load().
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOut, "UTF-8"));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(bufferedWriter);
			// Writes the XML declaration with no encoding named and the standalone flag set to
			// true.
			serializer.startDocument(null, true);
			// Root element wrapping all setting elements; load() has no name matching it and skips
			// it.
			serializer.startTag(null,context.getString(R.string.app_setting_start_tag));
			//バージョンコード
			serializer.startTag(null,context.getString(R.string.app_setting_version_code_tag));
			// Each setting is one empty element whose single attribute holds the value as text,
			// built by string concatenation, so versionCode 12 is written as "12".
			serializer.attribute(null, context.getString(R.string.integer), ""+versionCode);
			serializer.endTag(null,context.getString(R.string.app_setting_version_code_tag));
			//起動ヒントを表示するか
			serializer.startTag(null,context.getString(R.string.app_setting_hint_start_tag));
			// Booleans are written as "true" or "false", which parseBoolean in load() reads back
			// unchanged.
			serializer.attribute(null, context.getString(R.string.enable), ""+hintStart);
			serializer.endTag(null,context.getString(R.string.app_setting_hint_start_tag));
			//実行中ヒントを表示するか
			serializer.startTag(null,context.getString(R.string.app_setting_hint_show_tag));
			serializer.attribute(null, context.getString(R.string.enable), ""+hintShow);
			serializer.endTag(null,context.getString(R.string.app_setting_hint_show_tag));
			//ヒント（セッション保存）
			serializer.startTag(null,context.getString(R.string.app_setting_hint_save_session_tag));
			serializer.attribute(null, context.getString(R.string.enable), ""+saveSessionHint);
			serializer.endTag(null,context.getString(R.string.app_setting_hint_save_session_tag));
			//undo中のブラーの状態保存（デフォルトfalse）
			serializer.startTag(null,context.getString(R.string.app_setting_undo_record_blur_tag));
			serializer.attribute(null, context.getString(R.string.enable), ""+undoRecordBlur);
			serializer.endTag(null,context.getString(R.string.app_setting_undo_record_blur_tag));
			// 画像の縮小率
			serializer.startTag(null,context.getString(R.string.app_setting_image_resolution_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+imageResolution);
			serializer.endTag(null,context.getString(R.string.app_setting_image_resolution_tag));
			// セッションの保存日時
			serializer.startTag(null,context.getString(R.string.app_setting_session_date_time_tag));
			// Strings are written as they are; load() turns a missing attribute back into an empty
			// string.
			serializer.attribute(null, context.getString(R.string.string), ""+sessionDateTime);
			serializer.endTag(null,context.getString(R.string.app_setting_session_date_time_tag));
			// 評価機能を有効にするか
			serializer.startTag(null,context.getString(R.string.app_setting_review_enabled_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+reviewEnabled);
			serializer.endTag(null,context.getString(R.string.app_setting_review_enabled_tag));
			// 評価機能の日付
			serializer.startTag(null,context.getString(R.string.app_setting_review_yyyymmdd_tag));
			serializer.attribute(null, context.getString(R.string.string), ""+reviewYyyymmdd);
			serializer.endTag(null,context.getString(R.string.app_setting_review_yyyymmdd_tag));
			// 評価機能のカウント
			serializer.startTag(null,context.getString(R.string.app_setting_review_after_count_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+reviewAfterCount);
			serializer.endTag(null,context.getString(R.string.app_setting_review_after_count_tag));
			// その日付でのカウント
			serializer.startTag(null,context.getString(R.string.app_setting_review_yyyymmdd_count_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+reviewYyyymmddCount);
			serializer.endTag(null,context.getString(R.string.app_setting_review_yyyymmdd_count_tag));
			// その日付での保存カウント
			serializer.startTag(null,context.getString(R.string.app_setting_review_yyyymmdd_save_count_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+reviewYyyymmddSaveCount);
			serializer.endTag(null,context.getString(R.string.app_setting_review_yyyymmdd_save_count_tag));
			// 色選択の記録 背景色
			serializer.startTag(null,context.getString(R.string.app_setting_tool_color_background_item_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+toolColorBackgroundItem);
			serializer.endTag(null,context.getString(R.string.app_setting_tool_color_background_item_tag));
			// 色選択の記録 通常項目色
			serializer.startTag(null,context.getString(R.string.app_setting_tool_color_normal_item_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+toolColorNormalItem);
			serializer.endTag(null,context.getString(R.string.app_setting_tool_color_normal_item_tag));
			// 色選択の記録 選択項目色
			serializer.startTag(null,context.getString(R.string.app_setting_tool_color_select_item_tag));
			serializer.attribute(null, context.getString(R.string.integer), ""+toolColorSelectItem);
			serializer.endTag(null,context.getString(R.string.app_setting_tool_color_select_item_tag));
            // フルスクリーンヒントを表示するか
            serializer.startTag(null,context.getString(R.string.app_setting_fullscreen_hint_fullscreen_tag));
            serializer.attribute(null, context.getString(R.string.integer), ""+ fullscreenHintFullscreen);
            serializer.endTag(null,context.getString(R.string.app_setting_fullscreen_hint_fullscreen_tag));
            // フルスクリーン設定の状態
            serializer.startTag(null,context.getString(R.string.app_setting_fullscreen_kinds_tag));
            serializer.attribute(null, context.getString(R.string.integer), ""+ fullscreenKinds);
            serializer.endTag(null,context.getString(R.string.app_setting_fullscreen_kinds_tag));
            // エフェクトツールの隠したページ設定
            serializer.startTag(null,context.getString(R.string.app_setting_tool_tw_hide_pages_tag));
            // Written unmasked; load() keeps only the 128 bit when reading it back.
            serializer.attribute(null, context.getString(R.string.integer), ""+ toolTwHidePages);
            serializer.endTag(null,context.getString(R.string.app_setting_tool_tw_hide_pages_tag));
            // ヒント001の記録
            serializer.startTag(null,context.getString(R.string.app_setting_hint001_tag));
            serializer.attribute(null, context.getString(R.string.integer), ""+ hint001);
            serializer.endTag(null,context.getString(R.string.app_setting_hint001_tag));
			// Element order here need not match load(), which matches each element by name.
			serializer.endTag(null,context.getString(R.string.app_setting_start_tag));
			serializer.setFeature(context.getString(R.string.xml_set_feature), true);
			// endDocument closes open tags, and with the flush below it pushes the text into the
			// BufferedWriter; closing that writer afterwards moves its buffer into the file before
			// try-with-resources closes the stream, and without it the tail of the file could be
			// lost.
			serializer.endDocument();
			//保存
			serializer.flush();
			// Any IOException is ignored, and the caller gets no signal that the save failed.
			bufferedWriter.close();
		}catch(IOException e){}
	}
};
