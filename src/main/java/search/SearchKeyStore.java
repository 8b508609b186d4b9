/*
 * Keeps recent search keys in insertion order, so the newest key comes last, and saves them as
 * JSON in the app cache directory. Adding, removing and saving all trim the set to the newest
 * maxSize keys through toList. getSearchKeys merges up to two clipboard texts in front of the
 * saved keys, newest first. dataFromClip records whether clipboard keys were shown, so the remove
 * methods can blank the clipboard and keep those keys from coming back.
 */
package search;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.files.ClipboardTexts;
import app.files.FileUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;

import app.util2.Clock2;

import com.alvaza.browser.CandyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import app.launcher2.ValueExtractor;

public final class SearchKeyStore extends LinkedHashSet
{
  private int maxSize = 10;
  public String fileName = "/searchkeys.json";
  public String searchJsonPath = CandyApplication.instance.getCacheDir().getAbsolutePath() + fileName;
  private boolean dataFromClip = false;
  private int keyNumFromClip = 2;
  private int keyLenMax = 25;


  public static boolean isSearchKey(String str)
  {
    if (StringUtils.isEmpty(str)) return false;
    return !str.contains(":/");
  }

  public boolean addOne(Object keyStr)
  {
    var key = (String) keyStr;
    if (!isSearchKey(key)) return false;
    // Removing first moves an existing key to the end, because re-adding to a LinkedHashSet keeps
    // its old position.
    remove(key);
    boolean b = add(key);
    save();
    return b;
  }

  public ArrayList<String> getKeyFromClip()
  {
    TreeSet<String> texts = ClipboardTexts.readClipboard();
    var keyFromClip = new ArrayList<String>(keyNumFromClip);
    int i = 0;
    for (String key : texts)
    {
      if (StringUtils.isEmpty(key)) continue;
      boolean isKey = isSearchKey(key);
      // Truncation to 25 characters happens before the removal, so a saved key matches only in its
      // truncated form.
      if (key.length() > keyLenMax && isKey) key = key.substring(0, keyLenMax);
      // 当剪切板捕获的关键字与现有关键字重复时，原有关键字将被移除。
      remove(key);
      if (isKey)
      {
        keyFromClip.add(key);
        i++;
      }
      if (i >= keyNumFromClip) break;
    }
    // Records whether the list to be shown includes clipboard keys.
    dataFromClip = keyFromClip.size() > 0;
    return keyFromClip;
  }

  public List<String> getSearchKeys()
  {
    List<String> keys = new ArrayList<>(maxSize);
    var keyFromClip = getKeyFromClip();
    keys.addAll(keyFromClip);
    var savedKey = this.toList();
    int clipLen = keys.size();
    if (savedKey.size() + clipLen >= maxSize)
    {
      int endIdx = maxSize > savedKey.size() ? savedKey.size() : maxSize;
      // Example: with maxSize 10, nine saved keys and two from the clipboard, 11 ≥ 10, so
      // subList(1, 9) keeps the eight newest saved keys, reversed, for ten in total.
      var reverseList = new ArrayList<>(savedKey.subList(savedKey.size() + clipLen - maxSize, endIdx));
      Collections.reverse(reverseList);
      keys.addAll(reverseList);
      return keys;
    }
    Collections.reverse(savedKey);
    keys.addAll(savedKey);
    return keys;
  }

  public void init()
  {
    if (CandyApplication.instance == null) return;
    // When no file exists yet, the current set is written out, which creates the file.
    if (!FileUtils.isExistingFile(searchJsonPath)) saveToFile();
    else reload();
  }

  public SearchKeyStore()
  {
    init();
  }

  public SearchKeyStore(int maxSize)
  {
    init();
    this.maxSize = maxSize;
  }

  public boolean reload()
  {
    try
    {
      super.clear();
      String text = FileUtils.readTextFile(searchJsonPath);

      // The set is cleared first, so on a failure it stays empty. Text shorter than 3 characters,
      // such as "[]", means no keys.
      if (StringUtils.isEmpty(text) || text.length() < 3) return true;

      // Strips the enclosing bracket characters, splits on commas and maps each piece through
      // ValueExtractor.
      text = text.substring(1, text.length() - 1);
      var list = Arrays.asList(StringUtils.isEmpty(text) ? new String[0] : text.split(","));
      list = (List<String>) list.stream().map(new ValueExtractor(8)).collect(Collectors.toList());
      addAll(list);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  public void removeAll()
  {
    this.clear();
    // When the shown keys came from the clipboard, the clipboard is overwritten with empty text so
    // they don't reappear.
    if (dataFromClip)
    {
      ClipboardManager clipboardManager = (ClipboardManager) CandyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboardManager != null)
      {
        try { clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "")); } catch (Exception e) { e.printStackTrace(); }
      }
    }
    save();
  }

  public boolean removeOne(Object keyStr)
  {
    // A key missing from the saved set is taken to have come from the clipboard. The clipboard is
    // blanked, and the method returns true without saving.
    if (!contains(keyStr))
    {
      ClipboardManager clipboardManager = (ClipboardManager) CandyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboardManager != null)
      {
        try { clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "")); } catch (Exception e) { e.printStackTrace(); }
      }
      dataFromClip = false;
      return true;
    }
    boolean removed = remove(keyStr);
    save();
    return removed;
  }

  public void save()
  {
    // Rebuilding the set from toList drops the oldest keys beyond maxSize before the write.
    var keys = toList();
    super.clear();
    addAll(keys);
    saveToFileAsync();
  }


  public boolean saveToFile()
  {
    try
    {
      String json = Clock2.jsonToString(this);
      FileUtils.writeTextFile(json, searchJsonPath);
      return true;
    }
    catch (Exception e) {e.printStackTrace();}
    return false;
  }

  // The newest snapshot; each background write takes it under the lock, so an older one never lands last.
  private volatile String pendingJson;

  public void saveToFileAsync()
  {
    try { pendingJson = Clock2.jsonToString(this); }
    catch (Exception e) { e.printStackTrace(); return; }
    String path = searchJsonPath;
    ThreadUtils.runInBackground(() -> {
      synchronized (this) {
        try { FileUtils.writeTextFile(pendingJson, path); }
        catch (Exception e) { e.printStackTrace(); }
      }
    });
  }

  public List<String> toList()
  {
    // Example: with 12 keys and a maxSize of 10, oversize is 2 and subList(2, 12) keeps the ten
    // newest keys in insertion order.
    int oversize = size() - maxSize; // 正数溢出个数，负数剩余空位数
    if (size() <= maxSize) oversize = size();
    List<String> keys = new ArrayList<>(maxSize);
    keys.addAll(this); // 浅复制 LinkedHashSet to List
    if (size() > maxSize) keys = new ArrayList<>(keys.subList(oversize, size()));
    return keys;
  }
}
