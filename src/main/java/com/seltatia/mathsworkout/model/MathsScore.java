package com.seltatia.mathsworkout.model;

import java.io.Serializable;

/**
 * One finished workout, kept in the player's score list. Scores sort fastest first; they have no
 * value equality, so MathsScoreManager removes a score by identity.
 */
public class MathsScore implements Serializable, Comparable<MathsScore> {
    private static final long serialVersionUID = -2318514734210368421L;

    private long time;
    private int wrongAttempts;
    private int difficulty;
    private int numQuestions;
    private String gameMode;
    private String userName = "";

    public MathsScore(long time, int wrongAttempts, int difficulty, int numQuestions, String gameMode) {
        this.time = time;
        this.wrongAttempts = wrongAttempts;
        this.difficulty = difficulty;
        this.numQuestions = numQuestions;
        this.gameMode = gameMode;
    }

    public long getTime() {
        return time;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getNumberOfQuestions() {
        return numQuestions;
    }

    public String getGameMode() {
        return gameMode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int compareTo(MathsScore other) {
        return Long.compare(time, other.time);
    }
}
