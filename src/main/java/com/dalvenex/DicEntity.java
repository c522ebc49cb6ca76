/*
 * Plain Serializable holder for one dictionary row: the word and its meaning, favourite and
 * history flags, sound name, type, and a note with its time. Each field must stay a Serializable
 * type for the object to fit in an Intent extra. history and type have setters only, so no code
 * can read them back through this class.
 */
package com.dalvenex;

import java.io.Serializable;

/**
 * One row of the dic table. It travels between screens in Intent extras as "dic".
 */
public class DicEntity implements Serializable {
    private int id;
    private String word;
    private String mean;
    /**
     * The screens treat 1 as favourite and any other value as not.
     */
    private int fav;
    private int his;
    private String sound;
    private int dicType;
    /**
     * Filled from the note column when a row is loaded; AddNoteActivity reads notes through
     * DatabaseHelper by id instead.
     */
    private String note;
    private long noteDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public int getFav() {
        return fav;
    }

    public void setFav(int fav) {
        this.fav = fav;
    }

    public void setHis(int his) {
        this.his = his;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setDicType(int dicType) {
        this.dicType = dicType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(long noteDate) {
        this.noteDate = noteDate;
    }
}
