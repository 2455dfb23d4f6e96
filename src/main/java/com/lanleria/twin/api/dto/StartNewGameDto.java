/*
 * Describes a newly started game: the opponent's name and weight, the game and round ids, a new
 * session id and a new weight, added to the inherited id.
 */
package com.lanleria.twin.api.dto;

public class StartNewGameDto extends BaseDto {
	String opponentName;
	/**
	 * Both weights are plain ints that default to 0 when unset.
	 */
	int opponentWeight;
	String gameId;
	/**
	 * Kept apart from the inherited id, so reading getId does not yield this session id.
	 */
	String newSessionId;
	String roundId;
	int newWeight;
	public String getOpponentName() {
		return opponentName;
	}
	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}
	public int getOpponentWeight() {
		return opponentWeight;
	}
	public void setOpponentWeight(int opponentWeight) {
		this.opponentWeight = opponentWeight;
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getRoundId() {
		return roundId;
	}
	public void setRoundId(String roundId) {
		this.roundId = roundId;
	}
	public String getNewSessionId() {
		return newSessionId;
	}
	public void setNewSessionId(String newSessionId) {
		this.newSessionId = newSessionId;
	}
	/**
	 * @return the newWeight
	 */
	public int getNewWeight() {
		return newWeight;
	}
	/**
	 * @param newWeight the newWeight to set
	 */
	public void setNewWeight(int newWeight) {
		this.newWeight = newWeight;
	}
	
	
}
