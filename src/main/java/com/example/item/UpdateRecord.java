/*
 * Plain holder for one row's id plus optional favourite, history and note values. Boxed types let
 * each of those fields stay null, and the empty constructor with setters allows filling it field
 * by field.
 */
package com.example.item;

/**
 * The user's state of one dic row, as backed up and restored. A null field is not set.
 */
public class UpdateRecord {
    private int id;
    /**
     * Integer rather than int, so null, not 0, marks a value that is not set.
     */
    private Integer favourite;
    private Integer history;
    private String note;
    /**
     * Long for the same reason: a note time that is absent stays null.
     */
    private Long noteDate;

    public UpdateRecord() {
    }

    public UpdateRecord(int id, Integer favourite, Integer history, String note, Long noteDate) {
        this.id = id;
        this.favourite = favourite;
        this.history = history;
        this.note = note;
        this.noteDate = noteDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getFavourite() {
        return favourite;
    }

    public void setFavourite(Integer favourite) {
        this.favourite = favourite;
    }

    public Integer getHistory() {
        return history;
    }

    public void setHistory(Integer history) {
        this.history = history;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(Long noteDate) {
        this.noteDate = noteDate;
    }
}
