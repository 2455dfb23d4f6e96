/*
 * Reports one round of a game: its GameResult, the opponent's move, the round number, the id of
 * the next round, and a flag for waiting on the opponent.
 */
package com.lanleria.twin.api.dto;

public class GameResultDto {
	GameResult result;
	/**
	 * Held as a String, while GameResultProcessor compares int moves, so it must be converted
	 * before it is passed there.
	 */
	String opponentMove;
	/**
	 * A boxed Integer, so it is null until set, whereas the boolean flag defaults to false.
	 */
	Integer round;
	String nextRoundId;
	boolean waitingForOpponent;
	/**
	 * @return the waitingForOpponent
	 */
	public boolean isWaitingForOpponent() {
		return waitingForOpponent;
	}
	/**
	 * @param waitingForOpponent the waitingForOpponent to set
	 */
	public void setWaitingForOpponent(boolean waitingForOpponent) {
		this.waitingForOpponent = waitingForOpponent;
	}
	public GameResult getResult() {
		return result;
	}
	public void setResult(GameResult result) {
		this.result = result;
	}
	public String getOpponentMove() {
		return opponentMove;
	}
	public void setOpponentMove(String opponentMove) {
		this.opponentMove = opponentMove;
	}
	public Integer getRound() {
		return round;
	}
	public void setRound(Integer round) {
		this.round = round;
	}
	public String getNextRoundId() {
		return nextRoundId;
	}
	public void setNextRoundId(String nextRoundId) {
		this.nextRoundId = nextRoundId;
	}
}
