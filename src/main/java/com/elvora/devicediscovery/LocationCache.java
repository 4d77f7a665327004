package com.elvora.devicediscovery;

import com.elvora.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class LocationCache
{
  //---------------------------------------------------------------------------
  private static class CacheEntry {
    public String content = "";
    public long   timestamp = 0;
    public long   maxAgeNanos = 0;

    public CacheEntry(
      String _content,
      long _timestamp,
      long _maxAgeNanos
      )
    {
      timestamp = _timestamp;
      content = _content;
      maxAgeNanos = _maxAgeNanos;
    }
  }

  //---------------------------------------------------------------------------
  private HashMap<String, CacheEntry>     entries;

  //---------------------------------------------------------------------------
  public LocationCache()
  {
    entries = new HashMap<String, CacheEntry>();
  }

  //---------------------------------------------------------------------------
  /**
   * Get content of url and place content in cache. The maxAge value specifies
   * duration the cache is valid. If the same URL is requested before maxAge
   * expires, will return the cached content. Otherwise the same URL will be
   * fetched again.
   * 
   * @param url - The URL to be fetched
   * @param maxAge - Specify the cache life time in seconds. If the same URL is
   *                 requested during the maxAge, return the cached content
   * @return - The content of the URL. Or empty string if an error occurs.
   */
  String lookup(String url, long maxAge)
  {
    evictExpired();

    CacheEntry entry = null;
    // maxAge 0 means notify: always fetch
    if (maxAge != 0) {
      entry = entries.get(url);
      if (entry != null) {
        Logger.singleton().devDebug("record for " + url + " found");
      }
    }
    if (entry == null) {
      try {
        URL u = new URL(url);
        try (Reader reader = new BufferedReader(
          new InputStreamReader(u.openStream()))) {
          final char[] buffer = new char[1024];
          int n;
          String xml = "";
          while((n = reader.read(buffer)) != -1) {
            xml += String.copyValueOf(buffer, 0, n);
          }
          entry = new CacheEntry(xml, System.nanoTime(), maxAge*1000*1000*1000);
          entries.put(url, entry);
        }
      } catch (MalformedURLException e) {
        Logger.singleton().error("IURC","Invalid URL:" + url);
      } catch (IOException e) {
        Logger.singleton().error("IO exception when reading XML");
        e.printStackTrace();
      }
    }
    return entry != null ? entry.content : "";
  }

  //---------------------------------------------------------------------------
  void evictExpired()
  {
    Iterator<Map.Entry<String, CacheEntry>> iter = entries.entrySet().iterator();
    long current = System.nanoTime();
    while(iter.hasNext()) {
      Map.Entry<String, CacheEntry> item = iter.next();
      CacheEntry entry = item.getValue();
      long age = current > entry.timestamp ? current - entry.timestamp : Long.MAX_VALUE - (entry.timestamp - current);
      if (entry.maxAgeNanos > 0 && entry.maxAgeNanos <= age) {
        Logger.singleton().devDebug("record " + item.getKey() + " expired, remove " + entry.maxAgeNanos + " " + age);
        iter.remove();
      }
    }
  }
  
  //---------------------------------------------------------------------------
  void clear()
  {
    entries.clear();
  }
}
