/*
 * Holds one player's profile and settings, which MathsUserManager serializes as part of its saved
 * player list. Each player's score list is created once and handed by reference to
 * MathsScoreManager, so scores ranked there are stored on the player without copying.
 */
package com.seltatia.mathsworkout.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MathsUser implements Serializable {
    private static final long serialVersionUID = 408332616603777320L;
    
    private String userName = "";
    private String email = "";
    private String backgroundPreference = "0";
    private boolean mediumUnlocked = false;
    private boolean hardUnlocked = false;
    private int defaultDifficulty = MathsGame.DIFFICULTY_EASY;
    private int keypad = 1;
    private int numberOfQuestions = 20;
    /**
     * Set to a new list in the constructor; MathsScoreManager adds to and removes from this same
     * list object, so its changes show up here directly.
     */
    private ArrayList<MathsScore> scores = null;
    // The login token stays off the shared storage that players are saved to.
    private transient String fbtoken;
    /**
     * Being transient, both fields come back as null and 0 after the player list is read from
     * file, and must be set again.
     */
    private transient long fbexpiry;
    
    /**
     * Email stays empty and the other settings keep their field defaults, such as 20 questions.
     */
    public MathsUser(String userName) {
        this.userName = userName;
        scores = new ArrayList<MathsScore>();
    }
    
    public String getEmail() {
        return email;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getUserName() {
        return this.userName;
    }
    
    /**
     * Swaps in a new list object; a MathsScoreManager built before this call keeps working on the
     * old list.
     */
    public void setScores(ArrayList scores) {
        this.scores = scores;
    }
    
    public ArrayList getScores() {
        return this.scores;
    }

    public void setBackgroundPreference(String backgroundPreference) {
        this.backgroundPreference = backgroundPreference;
    }

    public String getBackgroundPreference() {
        return backgroundPreference;
    }
    
    public void setMediumUnlocked(boolean mediumUnlocked) {
        this.mediumUnlocked = mediumUnlocked;
    }
    
    public boolean isMediumUnlocked() {
        return mediumUnlocked;
    }
    
    public void setHardUnlocked(boolean hardUnlocked) {
        this.hardUnlocked = hardUnlocked;
    }
    
    public boolean isHardUnlocked() {
        return hardUnlocked;
    }
    
    public void setDefaultDifficulty(int defaultDifficulty) {
        this.defaultDifficulty = defaultDifficulty;
    }

    public int getDefaultDifficulty() {
        return defaultDifficulty;
    }

    public void setKeypad(int keypad) {
        this.keypad = keypad;
    }

    public int getKeypad() {
        return keypad;
    }

    public void setNumberOfQuestions(int numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setFbtoken(String fbtoken) {
        this.fbtoken = fbtoken;
    }

    public String getFbtoken() {
        return fbtoken;
    }

    public void setFbexpiry(long fbexpiry) {
        this.fbexpiry = fbexpiry;
    }

    public long getFbexpiry() {
        return fbexpiry;
    }
}
