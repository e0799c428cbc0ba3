package com.jalvedex.si;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvedex.social.PPYLocalScore;

import java.util.ArrayList;
import java.util.List;

/**
 * The scores of one leaderboard kept on the device, whether or not the server took them: rows of
 * the SDK's SQLite table "scores". The default leaderboard is named "".
 */
public class ScoreDatabase {
  private final SQLiteDatabase db;
  private final String board;

  ScoreDatabase(SQLiteDatabase db, String board) {
    this.db = db;
    this.board = board == null ? "" : board;
  }

  static SQLiteDatabase open(Context context) {
    return new SQLiteOpenHelper(context, "jalvedex_scores.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE scores (board TEXT NOT NULL, score INTEGER NOT NULL)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }.getWritableDatabase();
  }

  void addScore(int score) {
    ContentValues values = new ContentValues();
    values.put("board", board);
    values.put("score", score);
    db.insert("scores", null, values);
  }

  /** The best scores first, at most limit of them. */
  public List<PPYLocalScore> listScores(int limit) {
    ArrayList<PPYLocalScore> scores = new ArrayList<PPYLocalScore>();
    Cursor cursor = db.rawQuery("SELECT score FROM scores WHERE board = ? ORDER BY score DESC LIMIT ?",
        new String[] {board, String.valueOf(limit)});
    try {
      while (cursor.moveToNext()) scores.add(new PPYLocalScore(cursor.getInt(0)));
    } finally {
      cursor.close();
    }
    return scores;
  }
}
