/*
 * Holds one entry of the lists used by RecordAdapter, RightDividerDecoration and
 * SectionDecoration: two text messages, a drawable resource id, a title and an optional third
 * message. Each object is built through one of two constructors and then read through getters.
 * Only the first two messages and the image id can be changed afterwards.
 */
package com.mm.txh.model;

public class Person {
    private String PersonMessage1;

    private String PersonMessage2;

    /**
     * Drawable resource id, passed straight to ImageView.setImageResource by RecordAdapter.
     */
    private int PersonImageId;

    private String title;

    private String PersonMessage3;

    public String getPersonTitle() {
        return title;
    }
    public String getPersonMessage1() {
        return PersonMessage1;
    }

    public String getPersonMessage2() {
        return PersonMessage2;
    }

    public int getPersonImageId() {
        return PersonImageId;
    }

    public String getPersonMessage3() {
        return PersonMessage3;
    }



    public void setPersonMessage1(String personMessage1) {
        PersonMessage1 = personMessage1;
    }

    public void setPersonMessage2(String personMessage2) {
        PersonMessage2 = personMessage2;
    }

    public void setPersonImageId(int personImageId) {
        PersonImageId = personImageId;
    }

    public Person(String personMessage1, String personMessage2, int personImageId, String title, String personMessage3){
        PersonMessage1 = personMessage1;
        PersonMessage2 = personMessage2;
        PersonImageId = personImageId;
        this.title = title;
        PersonMessage3 = personMessage3;
    };

    /**
     * Leaves PersonMessage3 null, so getPersonMessage3 returns null for entries built here.
     */
    public Person(String personMessage1, String personMessage2, int personImageId, String title){
        PersonMessage1 = personMessage1;
        PersonMessage2 = personMessage2;
        PersonImageId = personImageId;
        this.title = title;
    };



}
