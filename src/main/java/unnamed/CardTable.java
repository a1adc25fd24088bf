/*
 * Runs the local card table of a turn-based card game: it holds this player's hand, the cards last
 * played and the turn timer, draws them, and turns keys into selections, suggested plays and
 * packets. One shared instance from getInstance is driven from outside: loadState stores the hand,
 * setup builds the hand slots and starts a countdown, update then animates the deal and opens the
 * first turn, and paint draws each frame. startRound, enterSession and restoreState update the
 * table, the player on turn and the timer. Card values split into kind (value / 4) and level
 * (value % 4), and static helpers test and search combos over them.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class CardTable {
    /**
     * Number of hand cards currently locked (raised as selected); it is refreshed from
     * countSelected before collectSelected and key 18 use it to size arrays.
     */
    private static int selectedCount;
	private static CardTable instance = null;
	/**
	 * Copies of the cards the player last tried to play, built on key 18; isValidSelection reads
	 * their highest value and removeSlots lines them up at table height.
	 */
	private static BadgeIcon[] selectedSlots = new BadgeIcon[0];
	/**
	 * Hand cards in display order; only the first slotCount entries are live, and removeSlots
	 * leaves older objects in the tail.
	 */
	private static BadgeIcon[] slots;
	/**
	 * Card values given to loadState and turned into slots by the next setup; reset empties it.
	 */
	private byte[] slotData;
    private byte[] selectedData;
	private int cursorIndex;
	private int cursorBaseY;
	private static Image slotImage;
	private static Image bgImage;
	private static int slotCount;
	private static Image cursorImage;
	/**
	 * Turn start in milliseconds and turn length in seconds; paint subtracts the elapsed whole
	 * seconds from turnLimit to get timeLeft.
	 */
	public static long turnStart;
	public static long turnLimit;
	public static String currentPlayerName;
	/**
	 * Combo code of the cards now on the table, using the comboType codes; startRound sets it.
	 */
	private int mode;
	/**
	 * Combo code of the last kinds accepted by isValidPlay: 1 single, 2 pair, 3 three of a kind, 4
	 * sequence, 10 six-card double run, 11 four of a kind, 12 eight-card double run. Key 18 sends
	 * it with the play.
	 */
	private static int comboType;
	/**
	 * True while this player must open; a play then has to include the lowest card in the hand.
	 */
	private boolean leading = false;
	/**
	 * When set, a valid combo need not beat the table, and a timeout plays the lowest card instead
	 * of sending a plain request.
	 */
	public static boolean multiplayer = false;
	/**
	 * Set when this player sends a play, including a timeout play; startRound clears it.
	 */
	public static boolean dealt;
	private int timeLeft;
	static boolean timerActive;
	/**
	 * Cleared when the timeout fires so onRoundTimeout runs once per turn.
	 */
	private boolean timerArmed;
	/**
	 * Three badges stacked near the table centre, drawn only while multiplayer is set, the last
	 * one with paintState(true).
	 */
	private BadgeIcon[] handSlots;
	/**
	 * Cards last played on the table; its last entry is the card the beat rules and the short-turn
	 * test compare against.
	 */
	private BadgeIcon[] playedSlots;
	/**
	 * Screen size is read once, when the instance is built.
	 */
	private int screenWidth = GameData.screenWidth;
	private int screenHeight = GameData.screenHeight;
	private int animFrame;
	/**
	 * Cursor offsets switch between 0/15 for the normal cursor and 10/25 while a card is picked up
	 * to move.
	 */
	private int cursorOffsetY = 15;

	private Random random = new Random();

	private boolean wasMultiplayer = false;
	public static boolean pendingDeal;

	/**
	 * Centres the live hand: the row spans one card image plus slotGap for each further card. For
	 * example a 240-pixel screen, 13 cards, a 30-pixel image and a gap of 14 give baseX = (240 -
	 * (30 + 168)) / 2 = 21. Each card's y is set from scratch, so earlier posY nudges from key
	 * handling are discarded.
	 */
	private void layoutSlots() {
		baseX = (screenWidth - (slotImage.getWidth() + slotGap * (slotCount - 1))) / 2;

		for (int i = 0; i < slotCount; i++) {
			int jumpOffset = 0;
			// Locked cards sit jumpHeight higher and an active card, picked up to move, sits
			// jumpHeight lower.
			if (slots[i].locked) {
				jumpOffset = -jumpHeight;
			} else if (slots[i].active) {
				jumpOffset = jumpHeight;
			}
            // Screens 128 pixels wide or narrower keep their existing positions.
            if (screenWidth > 128) {
                slots[i].setPosition(baseX + slotGap * i, GameData.screenHeight - bottomMargin + jumpOffset);
            }
		}

		updateSlotFlags();
	}

	/**
	 * Suggestion the next auto-play press tries first on a leading or multiplayer turn: 4 runs, 3
	 * three of a kind, 2 pairs, 10 double runs, 1 single; each branch moves it on so repeated
	 * presses cycle.
	 */
	private int aiStrategy = 4;
	private static boolean autoPlay = true;
	/**
	 * Counts suggestions made while beating the table; it becomes -1 when the first press after a
	 * reset finds nothing, the one case that shows the no-play hint.
	 */
	private static int failStreak = 0;
	private static boolean enabled = false;
	/**
	 * Highest card value of the last suggestion, so the next search looks above it; -1 starts from
	 * the bottom.
	 */
	private static int lastCard = -1;
	/**
	 * Set to 10 after a suggestion from findBestPlay against high cards, so the following press
	 * clears the selection and starts over.
	 */
	private static int patternFlag = -1;
	/**
	 * Run length the multiplayer run search tries next, starting at 3.
	 */
	private static int searchDepth = 3;
    /**
     * True from the end of the countdown until every card has been dealt; keys in state 0 are
     * ignored meanwhile.
     */
    public static boolean dealAnimating;
    private static Image dealImage;
	private int animIndex;
	private long animDelay;
	private static int slotGap;
	/**
	 * Picks one of the three rows of turnSheet once per instance.
	 */
	private int frameIndex = random.nextInt(3);
	private int cursorOffsetX = 0;
	/**
	 * UI state for keys and soft keys: 0 table, 1 in-game menu, 2 text input, 3 opponent list, 4
	 * quick chat, 5 text-input menu, 6 blank while setting up.
	 */
	private byte state;
	/**
	 * Middle soft-key label; it is empty when it is not this player's turn, which makes key 18 do
	 * nothing.
	 */
	private String statusText = "";
	private static int baseX;
	private static int bottomMargin;
	/**
	 * Frames left before the deal animation; while positive, paint shows only the player slots and
	 * the score change. restoreState sets -1 to skip the deal.
	 */
	private static int dealDelay = 40;
	private static boolean showMessage = false;
    private String ownerName = "";
	/**
	 * Frames a combo message or the hint stays on screen; both share this counter.
	 */
	private int messageTimer = 20;
	/**
	 * Combo message drawn by paint, from classifyHand or 6 for one card; -1 draws nothing.
	 */
	private int messageType = -1;
	private long animLastTime;
	private static int jumpHeight = 20;
	/**
	 * Hand index of the rightmost locked card, or -1; that card gets the marked flag after a
	 * selection change.
	 */
	private int highestSelected = -1;

	private static boolean showHint = false;

	/**
	 * Creates the shared table on first call and returns the same object afterwards.
	 */
	public static CardTable getInstance() {
		if (instance == null) {
			instance = new CardTable();
		}
		return instance;
	}

	/**
	 * Sorts the kinds in place and chooses the combo by card count, storing its code in comboType
	 * as a side effect that isValidSelection and key 18 rely on. A sequence is tried first
	 * wherever one is legal, so [4,5,6] gives 4 while [5,5,5] gives 3. Zero cards and thirteen or
	 * more are rejected, and a failed check leaves comboType as it was.
	 */
	private static boolean isValidPlay(int[] cards) {
		sortAscending(cards);
		boolean valid = false;
		switch (cards.length) {
			case 1:
				comboType = 1;
				valid = true;
				break;
			case 2:
				valid = isPair(cards);
				if (valid) {
					comboType = 2;
				}
				break;
			case 3:
				valid = isSequence(cards);
				if (valid) {
					comboType = 4; break;
				} else {
					valid = isThreeOfKind(cards);
					if (valid) {
						comboType = 3;
					}
					break;
				}
			case 4:
				valid = isSequence(cards);
				if (valid) {
					comboType = 4; break;
				} else {
					valid = isFourOfKind(cards);
					if (valid) {
						comboType = 11;
					}
					break;
				}
			// Six or eight cards form either one sequence or pairs of consecutive kinds, coded 10
			// and 12.
			case 6:
				valid = isSequence(cards);
				if (valid) {
					comboType = 4; break;
				} else {
					valid = isDoubleRun(cards);
					if (valid) {
						comboType = 10;
					}
					break;
				}
			case 8:
				valid = isSequence(cards);
				if (valid) {
					comboType = 4; break;
				} else {
					valid = isDoubleRun(cards);
					if (valid) {
						comboType = 12;
					}
					break;
				}
			// Five, seven and nine to twelve cards can only form a sequence.
			case 5:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
				valid = isSequence(cards);
				if (valid) {
					comboType = 4;
				}
				break;
			default:
				valid = false;
				break;
		}

		return valid;
	}

	/**
	 * Checks the chosen cards against whose turn it is, the leading rule and the table. Only the
	 * local player's turn can pass; a lead must contain the hand's lowest value and clears leading
	 * once valid. Without leading or multiplayer the combo must beat playedSlots; with multiplayer
	 * any valid combo passes. Any exception gives false.
	 */
	private boolean isValidSelection(BadgeIcon[] cards) {
		boolean valid = false;
		try {
			int[] kinds = new int[cards.length];
			for (int i = 0; i < cards.length; i++) {
				kinds[i] = cards[i].kind;
			}

			if (GameScreen.playerName.equals(currentPlayerName)) {
				// minValue compares raw values, so the lead must include that exact card: if the
				// hand's lowest value is 12, the selection must contain 12.
				if (leading && minValue(cards) == minValue(slots)) {
					valid = isValidPlay(kinds);
					if (valid) {
						leading = false;
					}
				} else if (!leading && (valid = isValidPlay(kinds)) && !multiplayer) {
					// The selection must beat the cards on the table.
					boolean beats = false;
					// Same combo: equal card count and a higher top value, with the selection's
					// top taken from selectedSlots, which key 18 passes in as cards.
					if (comboType == mode) {
						int maxCard = selectedSlots[0].iconIndex;
						for (int i = 1; i < selectedSlots.length; i++) {
							if (selectedSlots[i].iconIndex > maxCard) {
								maxCard = selectedSlots[i].iconIndex;
							}
						}
						if (selectedSlots.length == playedSlots.length && maxCard > playedSlots[playedSlots.length - 1].iconIndex) {
							beats = true;
						}
					} else if (playedSlots[playedSlots.length - 1].kind == 15) {
						if (playedSlots.length == 1 && (comboType == 10 || comboType == 11 || comboType == 12)) {
							beats = true;
						} else if (playedSlots.length == 2 && (comboType == 11 || comboType == 12)) {
							beats = true;
						}
					} else if (mode == 10 && (comboType == 12 || comboType == 11)) {
						beats = true;
					} else if (mode == 11 && comboType == 12) {
						beats = true;
					}
					valid = beats;
				}
			} else {
				valid = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			valid = false;
		}

		return valid;
	}

	/**
	 * Smallest raw value among the cards, or 0 for an empty array.
	 */
	private static int minValue(BadgeIcon[] slots) {
		if (slots.length == 0) {
			return 0;
		}
		int val = slots[0].iconIndex;

		for (int i = 0; i < slots.length; i++) {
			if (val > slots[i].iconIndex) {
				val = slots[i].iconIndex;
			}
		}

		return val;
	}

	/**
	 * Expects sorted kinds and splits them into even and odd positions; both halves must be
	 * sequences starting at the same kind. For [3,3,4,4,5,5] the halves are [3,4,5] and [3,4,5],
	 * so it passes; four cards give halves of two, which isSequence always rejects.
	 */
	private static boolean isDoubleRun(int[] cards) {
		boolean valid = false;
		if (cards.length % 2 == 0) {
			int pairCount = cards.length >> 1;
			int[] firstHalf = new int[pairCount];
			int[] secondHalf = new int[pairCount];
			for (int i = 0; i < pairCount; i++) {
				firstHalf[i] = cards[i << 1];
				secondHalf[i] = cards[1 + (i << 1)];
			}
			valid = isSequence(firstHalf) && isSequence(secondHalf) && firstHalf[0] == secondHalf[0];
		}
		return valid;
	}

	/**
	 * Needs at least three sorted values, each one more than the one before, and rejects a run
	 * ending in 15.
	 */
	private static boolean isSequence(int[] cards) {
		boolean valid = true;
		if (cards.length < 3) {
			return false;
		}
		if (cards[cards.length - 1] == 15) {
			valid = false;
			return valid;
		} else {
			for (int i = 0; i < cards.length - 1; i++) {
				if (cards[i + 1] - 1 != cards[i]) {
					valid = false;
					return valid;
				}
			}
			return valid;
		}
	}

	/**
	 * True when the three kinds, in any order, are consecutive and do not end at 15; a fresh array
	 * is sorted so the arguments are untouched.
	 */
	private static boolean isTriple(int a, int b, int c) {
		int[] cards;
		sortAscending(cards = new int[] { a, b, c });
		return isSequence(cards);
	}

	/**
	 * Index of the smallest value strictly above threshold, the first such index on ties, or -1.
	 */
	private static int indexAbove(int[] cards, int threshold) {
		int best = -1;

		for (int i = 0; i < cards.length; i++) {
			if (cards[i] > threshold && (best == -1 || cards[i] < cards[best])) {
				best = i;
			}
		}

		return best;
	}

	/**
	 * Looks for targetLength cards of consecutive kinds whose top card is above startAfter and
	 * returns their indices, top first. Candidate tops are tried in rising value order and must be
	 * below 60; for each, the lowest card of every lower kind is taken. Values [12,17,22] with
	 * startAfter -1 and length 3 fail with tops 12 and 17, then top 22 finds kinds 4 and 3 and
	 * returns [2,1,0].
	 */
	private static int[] findRun(int[] cards, int startAfter, int targetLength) {
		if (cards.length < targetLength) {
			return null;
		}

		// indexAbove on the current top value steps to the next higher card, so each candidate is
		// tried once.
		for (int cursor = indexAbove(cards, startAfter); cursor != -1 && cards[cursor] < 60; cursor = indexAbove(cards, cards[cursor])) {
			int[] found = new int[targetLength];
			int filled = 1;
			found[0] = cursor;
			int baseRank = cards[cursor] / 4;

			// Visits the targetLength - 1 kinds just below the top; a missing kind leaves filled
			// short and the candidate is dropped.
			for (int targetRank = baseRank - 1; targetRank > baseRank - targetLength; targetRank--) {
				int best = -1;

				for (int k = 0; k < cards.length; k++) {
					if (cards[k] / 4 == targetRank && (best == -1 || cards[k] < cards[best])) {
						best = k;
					}
				}

				if (best >= 0) {
					found[filled++] = best;
				}
			}

			if (filled == targetLength) {
				return found;
			}
		}

		return null;
	}

	/**
	 * Counts cards whose value / 4 equals the given kind.
	 */
	private static int countRank(int[] cards, int rank) {
		int hits = 0;

		for (int i = 0; i < cards.length; i++) {
			if (cards[i] / 4 == rank) {
				hits++;
			}
		}

		return hits;
	}

	/**
	 * Searches four cards of four consecutive kinds, each kind held at least twice, and returns
	 * eight indices: the first two hand positions of each kind. Every combination is allowed when
	 * threshold is above 59 or type is 10 or 11; for type 12 one of the four must exceed
	 * threshold; any other type with threshold up to 59 finds nothing.
	 */
	private static int[] findFourOfKind(int[] cards, int type, int threshold) {
		for (int a = 0; a < cards.length - 3; a++) {
			for (int b = a + 1; b < cards.length - 2; b++) {
				for (int c = b + 1; c < cards.length - 1; c++) {
					for (int d = c + 1; d < cards.length; d++) {
						if (threshold <= 59 && type != 10 && type != 11 && (type != 12
							|| cards[a] <= threshold && cards[b] <= threshold && cards[c] <= threshold && cards[d] <= threshold)) {
							continue;
						}

						int[] quad;
						// isSequence on the sorted kinds also rules out repeated kinds, so the
						// four cards have four distinct kinds.
						sortAscending(quad = new int[] { cards[a] / 4, cards[b] / 4, cards[c] / 4, cards[d] / 4 });
						if (isSequence(quad) && countRank(cards, cards[a] / 4) > 1 && countRank(cards, cards[b] / 4) > 1
							&& countRank(cards, cards[c] / 4) > 1 && countRank(cards, cards[d] / 4) > 1) {
							int[] chosen = new int[8];
							int n = 0;
							int needA = 0;
							int needB = 0;
							int needC = 0;
							int needD = 0;

							// Cards are taken in hand order, not by value, until each kind has
							// two; with distinct kinds this fills all eight entries.
							for (int k = 0; k < cards.length; k++) {
								if (cards[k] / 4 == cards[a] / 4 && needA < 2) {
									chosen[n++] = k;
									needA++;
								}
								if (cards[k] / 4 == cards[b] / 4 && needB < 2) {
									chosen[n++] = k;
									needB++;
								}
								if (cards[k] / 4 == cards[c] / 4 && needC < 2) {
									chosen[n++] = k;
									needC++;
								}
								if (cards[k] / 4 == cards[d] / 4 && needD < 2) {
									chosen[n++] = k;
									needD++;
								}
							}

							return chosen;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns indices of four cards sharing one kind, or null. Java precedence reads the test as
	 * threshold above 59, or type 10, or type 11 with this card above threshold. Indices are
	 * collected from i onward.
	 */
	private static int[] findAllFour(int[] cards, int type, int threshold) {
		for (int i = 0; i < cards.length; i++) {
			if (threshold > 59 || type == 10 || type == 11 && cards[i] > threshold) {
				if (countRank(cards, cards[i] / 4) == 4) {
					int[] quad = new int[4];
					int n = 0;

					for (int k = i; k < cards.length; k++) {
						if (cards[k] / 4 == cards[i] / 4) {
							quad[n++] = k;
						}
					}

					return quad;
				}
			}
		}

		return null;
	}

	/**
	 * Searches the larger combos by type: for 1 and 10 an eight-card double run, then a six-card
	 * one from three consecutive kinds held twice each, then four of a kind; for 2 and 11 four of
	 * a kind, then the eight-card run; for 12 only the eight-card run. Other types give null.
	 */
	private static int[] findBestPlay(int[] cards, int type, int threshold) {
		int[] found = null;
		switch (type) {
			case 1:
			case 10:
				if ((found = findFourOfKind(cards, type, threshold)) == null) {
					int a = 0;

					while (true) {
						if (a >= cards.length - 2) {
							found = null;
							break;
						}

						int b = a + 1;
						boolean ok = false;

						while (b < cards.length - 1) {
							int c = b + 1;

							while (c < cards.length) {
								// One of the three cards must exceed threshold unless threshold is
								// above 59; each kind must be held twice, and the six indices are
								// the first two hand positions of each kind.
								if ((threshold > 59 || cards[a] > threshold || cards[b] > threshold || cards[c] > threshold)
									&& isTriple(cards[a] / 4, cards[b] / 4, cards[c] / 4)
									&& countRank(cards, cards[a] / 4) > 1 && countRank(cards, cards[b] / 4) > 1
									&& countRank(cards, cards[c] / 4) > 1) {
									int[] triple = new int[6];
									int n = 0;
									int needA = 0;
									int needB = 0;
									int needC = 0;

									for (int k = 0; k < cards.length; k++) {
										if (cards[k] / 4 == cards[a] / 4 && needA < 2) {
											triple[n] = k;
											n++;
											needA++;
										}
										if (cards[k] / 4 == cards[b] / 4 && needB < 2) {
											triple[n] = k;
											n++;
											needB++;
										}
										if (cards[k] / 4 == cards[c] / 4 && needC < 2) {
											triple[n] = k;
											n++;
											needC++;
										}
									}

									found = triple;
									ok = true;
									break;
								}
								c++;
							}

							if (ok) {
								break;
							}
							b++;
						}

						if (ok) {
							break;
						}
						a++;
					}
				}

				if (found == null) {
					found = findAllFour(cards, type, threshold);
				}

				break;
			case 2:
			case 11:
				if ((found = findAllFour(cards, type, threshold)) == null) {
					found = findFourOfKind(cards, type, threshold);
				}
				break;
			case 12:
				found = findFourOfKind(cards, type, threshold);
				break;
			default:
				break;
		}

		return found;
	}

	/**
	 * Finds the lowest combo of one type above threshold and returns hand indices. For types 1 to
	 * 4 it also stores the highest chosen value in lastCard, or -1 when nothing is found, so the
	 * next auto-play press searches above it; types 10 to 12 return straight from findBestPlay and
	 * leave lastCard alone.
	 */
	private static int[] findPlay(int[] cards, int type, int threshold, int len) {
		int[] found = null;
		switch (type) {
			case 1: {
				// Prefer a single that does not break a pair or a run.
				int best = -1;
				int lowestAboveThreshold = -1;

				// A lower card replaces best only under kind-count rules: a lone card that makes a
				// three-kind run with another lone card is passed over, a paired card counts only
				// if it runs with two lone cards, and a card of a triple only if it runs with two
				// kinds held twice.
				for (int i = 0; i < cards.length; i++) {
					if (cards[i] > threshold) {
						if (lowestAboveThreshold == -1 || cards[i] < cards[lowestAboveThreshold]) {
							lowestAboveThreshold = i;
						}
						if (best == -1 || cards[i] < cards[best]) {
							int previous = best;
							switch (countRank(cards, cards[i] / 4)) {
								case 1:
									best = i;
									for (int j = 0; j < cards.length; j++) {
										for (int k = 0; k < cards.length; k++) {
											if (isTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4)
												&& (countRank(cards, cards[j] / 4) == 1 || countRank(cards, cards[k] / 4) == 1)) {
												best = previous;
											}
										}
									}
									break;
								case 2:
									for (int j = 0; j < cards.length; j++) {
										for (int k = 0; k < cards.length; k++) {
											if (isTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4) && countRank(cards, cards[j] / 4) == 1
												&& countRank(cards, cards[k] / 4) == 1) {
												best = i;
											}
										}
									}
									break;
								case 3:
									for (int j = 0; j < cards.length; j++) {
										for (int k = 0; k < cards.length; k++) {
											if (isTriple(cards[i] / 4, cards[j] / 4, cards[k] / 4) && countRank(cards, cards[j] / 4) > 1
												&& countRank(cards, cards[k] / 4) > 1) {
												best = i;
											}
										}
									}
									break;
								default:
									break;
							}
						}
					}
				}

				// When no card meets those rules, the lowest card above threshold is used.
				if (best == -1) {
					best = lowestAboveThreshold;
				}
				found = best != -1 ? new int[] { best } : null;
				break;
			}
			// Lowest card above threshold whose kind is held twice, paired with the lowest other
			// card of that kind, which may be below threshold.
			case 2: {
				int bestPair = -1;
				found = null;

				for (int i = 0; i < cards.length; i++) {
					if (countRank(cards, cards[i] / 4) > 1 && cards[i] > threshold) {
						if (bestPair == -1 || cards[i] < cards[bestPair]) {
							bestPair = i;
						}
					}
				}

				if (bestPair != -1) {
					found = new int[] { bestPair, -1 };

					for (int k = 0; k < cards.length; k++) {
						if (k != bestPair && cards[k] / 4 == cards[bestPair] / 4) {
							if (found[1] == -1 || cards[k] < cards[found[1]]) {
								found[1] = k;
							}
						}
					}
				}
				break;
			}
			// Lowest card above threshold whose kind is held three or more times; the second entry
			// takes the first other card of that kind and the third the last one.
			case 3: {
				int bestTriple = -1;
				found = null;

				for (int i = 0; i < cards.length; i++) {
					if (countRank(cards, cards[i] / 4) > 2 && cards[i] > threshold) {
						if (bestTriple == -1 || cards[i] < cards[bestTriple]) {
							bestTriple = i;
						}
					}
				}

				if (bestTriple != -1) {
					found = new int[] { bestTriple, -1, -1 };

					for (int k = 0; k < cards.length; k++) {
						if (k != bestTriple && cards[k] / 4 == cards[bestTriple] / 4) {
							if (found[1] == -1) {
								found[1] = k;
							} else {
								found[2] = k;
							}
						}
					}
				}
				break;
			}
			case 4:
				// len is the number of cards on the table, so the run matches its length.
				found = findRun(cards, threshold, len);
				break;
			case 10:
			case 11:
			case 12:
				if ((found = findBestPlay(cards, type, threshold)) != null) {
					return found;
				}
				break;
			default:
				break;
		}

		// lastCard becomes the highest chosen value, so a pair of values 20 and 21 sets 21.
		if (found != null) {
			lastCard = cards[found[0]];
			for (int j = 0; j < found.length; j++) {
				if (cards[found[j]] > lastCard) {
					lastCard = cards[found[j]];
				}
			}
		} else {
			lastCard = -1;
		}

		return found;
	}

	/**
	 * Prepares the table for a new hand. It blanks the soft keys (state 6), loads images and sizes
	 * on screens at least 230 wide, and if no game is playing switches to state 0 and stops.
	 * Otherwise it rebuilds the hand from slotData, empties the selection and table, lays the
	 * cards out and arms the 40-frame countdown that update turns into the deal.
	 */
	public final void setup() {
		this.state = 6;
		this.updateStatus();
		GameConfig.roundActive = false;
		try {
			// Images and layout sizes are set only for screens at least 230 wide; narrower screens
			// keep earlier values.
			if (this.screenWidth >= 230) {
                if (slotImage == null) {
                    slotImage = GameConfig.LARGE_CARD_IMAGE;
                }
                if (bgImage == null) {
                    bgImage = GameConfig.bgSheet;
                }
                if (dealImage == null) {
                    dealImage = GameConfig.dealSheet;
                }
                BadgeIcon.iconOffsetX  = 5;
                BadgeIcon.iconOffsetY  = 10;
                BadgeIcon.badgeOffsetX = 5;
                BadgeIcon.badgeOffsetY = 20;
                slotGap = 14;
                cursorBaseY = GameData.screenHeight - 80;
                bottomMargin = 90;
            }
			// baseX assumes a full 13-card row here; layoutSlots recomputes it for the real count.
			baseX = (screenWidth - (slotImage.getWidth() + slotGap * 12)) / 2;
            if (cursorImage == null) {
				cursorImage = GameConfig.cursorSheet;
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		// Three new badges are made on every setup, 10 pixels apart.
		handSlots = new BadgeIcon[3];
		for (int i = 0; i < handSlots.length; i++) {
			handSlots[i] = new BadgeIcon();
            if (this.screenWidth >= 230) {
                handSlots[i].setPosition((this.screenWidth / 2 - 50) + i * 10, (GameData.screenHeight - 140) / 2 + 10);
            }

		}
		if (!GameConfig.playing) {
			state = 0;
			updateStatus();
			return;
		}
		selectedCount = 0;
		timeLeft = 15;
		// slotCount is set with the array, so a null slotData gives an empty hand.
		slots = new BadgeIcon[slotCount = slotData != null ? slotData.length : 0];
		selectedSlots = new BadgeIcon[selectedCount];
		
		// selectedCount was just zeroed, so both arrays start empty and paint draws no table
		// cards.
		playedSlots = new BadgeIcon[selectedCount];
		for (int j = 0; j < selectedCount; j++) {
			playedSlots[j] = new BadgeIcon();
		}

        for (int i = 0; i < slotCount; i++) {
            slots[i] = new BadgeIcon();
            slots[i].iconIndex = slotData[i];
            // Each value splits into kind and level, e.g. 22 gives kind 5 and level 2.
            slots[i].kind  = (byte)(slotData[i] / 4);
            slots[i].level = (byte)(slotData[i] % 4);
            int slotX = (this.screenWidth - (slotImage.getWidth() + slotGap * (slotCount - 1))) / 2 + i * slotGap;
            if (this.screenWidth > 128) {
                slots[i].setPosition(slotX, GameData.screenHeight - 100);
            }
            if (i == slotCount - 1) {
                slots[i].marked = true;
            }
        }
		cursorIndex = 0;
		layoutSlots();
		dealDelay = 40;
		// Lets the next countdown add scoreDelta to the player slots again.
		scoreApplied = false;
		scoreDelta = null;
	}

    private static boolean scoreApplied = false;
    /**
     * Number as text that paint adds once to each player's code during the countdown.
     */
    public static String scoreDelta = null;
		
	/**
	 * Draws one frame. Player slots come first; during the countdown or the deal only the score
	 * change or the dealing cards follow, and it returns early. Otherwise it draws table cards,
	 * the hand, the timer, the cursor, messages, and an overlay for NameTag or a big combo.
	 * Painting the timer also triggers the timeout.
	 */
	public final void paint(Graphics g) {
        for (int i = 0; i < GameConfig.playerCount; i++) {
			PageMenu.pageSlots[i].paint(g);
		}
		if (GameConfig.playing) {
			if (dealDelay > 0) {
				int centerX = this.screenWidth >> 1;
				// The text rises as dealDelay counts down: at 40 it sits 20 pixels lower than near
				// the end.
				int textY = PageMenu.pageSlots[0].posY - 40 + dealDelay / 2;
                g.setColor(16773120);
                if (scoreDelta != null) {
                    // scoreApplied makes the delta be added only once per countdown even though
                    // this runs every frame.
                    if (!scoreApplied) {
                        scoreApplied = true;
                        int delta = Integer.parseInt(scoreDelta);
                        for (int i = 0; i < GameConfig.playerCount; i++) {
                            long cv = PageMenu.pageSlots[i].getCode();
                            PageMenu.pageSlots[i].setCode(cv + delta);
                        }
                    }
					g.drawString(scoreDelta, centerX, textY, 0x21);
				}
				return;
			}
			if (dealAnimating) {
				int startX = (this.screenWidth / 2 - 50);
                int startY = (GameData.screenHeight - 140) / 2;
			 	g.drawImage(dealImage, startX, startY, 0x14);

				if (this.animIndex < slotCount) {
					// The moving card is drawn a third or two thirds of the way from the deck to
					// its slot, as animFrame is 0 or 1.
					int travelX = (startX + (slots[animIndex].posX - startX) * (1 + animFrame) / 3);
					int travelY = (startY + (slots[animIndex].posY - startY) * (1 + animFrame) / 3);
					g.drawImage(dealImage, travelX, travelY, 0x14);
				}
				// Cards already dealt are drawn, except highlighted ones, and only while more
				// remain to deal.
				for (int i = 0; i < this.animIndex; i++) {
                    if (!slots[i].highlighted) {
                        if (this.animIndex < slotCount) {
                            slots[i].paint(g);
                        }
                    }
				}
				return;
			}
		}
		if (playedSlots != null && playedSlots.length != 0) {
			try {
				for (int i = 0; i < playedSlots.length; i++) {
	                if (playedSlots[i] != null) {
	                    playedSlots[i].paint(g);
	                }
				}

				if (multiplayer) {
					for (int j = 0; j < handSlots.length; j++) {
						if (handSlots[j] != null) {
							if (j != handSlots.length - 1) {
	                            handSlots[j].paintState(g, false);
	                        } else {
								handSlots[j].paintState(g, true);
	                        }
						}
					}
				}

				if (playedSlots != null) {
					int iconIndex = playedSlots[playedSlots.length - 1].iconIndex;
					// Same test startTurn uses for its 3-second turn: a sequence table topped by
					// value 59, or a three of a kind table topped above 59.
					if (this.mode == 4 && iconIndex == 59 || this.mode == 3 && iconIndex > 59) {
						// Landscape screens place the icon half a card image below the table row.
						if (this.screenWidth > GameData.screenHeight) {
							g.drawImage(GameConfig.hintIcon, this.screenWidth / 2, playedSlots[0].posY + (BadgeIcon.getImageHeight() >> 1), 0x21);
						} else {
							g.drawImage(GameConfig.hintIcon, this.screenWidth / 2, playedSlots[0].posY - 5, 0x21);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (GameConfig.playing) {
			for (int i = 0; i < slotCount; i++) {
				// Highlighted cards are the ones removeSlots took out of the hand.
				if (!slots[i].highlighted) {
					slots[i].paint(g);
				}
			}
			if (currentPlayerName != null && GameScreen.playerName.equals(currentPlayerName)) {
				if (timerActive) {
					long now;
					// Remaining whole seconds, e.g. a 20-second limit after 7.5 s gives 20 - 7 =
					// 13.
					int elapsed = (int) (((now = System.currentTimeMillis()) - turnStart) / 1000L);
					timeLeft = (int) (turnLimit - elapsed);
					// timerArmed is cleared first so the timeout fires once per turn.
					if (timeLeft <= 0 && timerArmed) {
						timerArmed = false;
						resetStrategy();
						this.onRoundTimeout();
					}
				}
			}
			if (currentPlayerName != null && GameScreen.playerName.equals(currentPlayerName)) {
				g.setColor(0xffffff);
				g.setFont(Font.getFont(0, 0, 16));
				int barX = 0;
				int barY = 0;
                int barW = 0;
                int barH = 0;
                
                if (timeLeft >= 0) {
                    try {
                        // Timer bar frame
                        barX = PageMenu.pageSlots[0].posX + 32 + 3;
                        barY = PageMenu.pageSlots[0].posY - 32 - 6;
                        barW = 42;
                        barH = 6;
                        g.setColor(0x56402A);
                        g.fillRect(barX, barY, 42, 6);
                        g.setColor(0x008800);
                        barX = barX + 1;
                        barY = barY + 1;
                        // Two pixels per second left, so a 20-second turn fills 40 of the 42-pixel
                        // frame.
                        barW = timeLeft << 1;
                        barH = 4;
                    } catch (Exception _ex) {
                        // Ignore
                    }
                    try {
                        // The bar image is tiled whole while a full width remains, then the
                        // remainder is drawn from its left edge.
                        while (barW / GameConfig.progressBar.getWidth() > 0) {
                            g.drawRegion(GameConfig.progressBar, 0, 0, GameConfig.progressBar.getWidth(), barH, 0, barX, barY, 0x14);
                            barW = barW - GameConfig.progressBar.getWidth();
                            barX = barX + GameConfig.progressBar.getWidth();
                        }
                        g.drawRegion(GameConfig.progressBar, 0, 0, barW, barH, 0, barX, barY, 0x14);
                    } catch (Exception _ex) {
                        // If the image draw fails, a plain rectangle of the remaining width is
                        // filled in the current colour.
                        g.fillRect(barX, barY, barW, barH);
                    }
                    g.setColor(0xffffff);
                }
            }
			if (slotCount > 0) {
				// The cursor sits under the card at cursorIndex, shifted by the offsets that
				// change while a card is moved.
				g.drawImage(cursorImage, baseX + cursorIndex * slotGap - this.cursorOffsetX, this.cursorBaseY + this.cursorOffsetY, 0);
			}

			// Messages show only on this player's turn and vanish after messageTimer frames.
			if (showMessage) {
				if (GameScreen.playerName.equals(currentPlayerName)) {
					String msg = null;
					switch (this.messageType) {
						case 0:
							msg = StringTable.getString(177);
							break;
						case 1:
							msg = StringTable.getString(175);
							break;
						case 2:
							msg = StringTable.getString(176);
							break;
						case 3:
							msg = StringTable.getString(178);
							break;
						case 4:
							msg = StringTable.getString(182);
							break;
						case 5:
							msg = StringTable.getString(181);
							break;
						case 6:
							msg = StringTable.getString(179);
							break;
						default:
							break;
					}
					if (msg != null) {
						int x = (this.screenWidth - Farm.fontD.stringWidth(msg)) / 2;
						g.setColor(0);
						g.fillRect(x - 1, GameData.screenHeight / 2 - 18 - 1, Farm.fontD.stringWidth(msg + " ") + 2,
								Farm.fontD.getHeight() + 2);
						g.setColor(0xffffff);
						g.fillRect(x, GameData.screenHeight / 2 - 18, Farm.fontD.stringWidth(msg + " "), Farm.fontD.getHeight());
						Farm.fontD.drawString(g, msg, x, GameData.screenHeight / 2 - 18, 0);

						// Counts down once per frame, then hides the message and resets the
						// counter.
						if (this.messageTimer > 0) {
							this.messageTimer--;
						} else {
							this.messageTimer = 20;
							showMessage = false;
						}
					}
				}
			}

            // The no-play hint shows only when the first suggestion press after a reset found
            // nothing, leaving failStreak at -1.
            if (showHint && failStreak == -1) {
                int x = (this.screenWidth - Farm.fontD.stringWidth(StringTable.getString(185))) / 2;
                g.setColor(0);
                g.fillRect(x - 1, GameData.screenHeight / 2 - 18 - 1, Farm.fontD.stringWidth(StringTable.getString(185) + " ") + 2,
                        Farm.fontD.getHeight() + 2);
                g.setColor(0xffffff);
                g.fillRect(x, GameData.screenHeight / 2 - 18, Farm.fontD.stringWidth(StringTable.getString(185) + " "), Farm.fontD.getHeight());
                Farm.fontD.drawString(g, StringTable.getString(185), x + 1, GameData.screenHeight / 2 - 18, 0);

                if (this.messageTimer > 0) {
                    this.messageTimer--;
                } else {
                    this.messageTimer = 20;
                    showHint = false;
                }
			}

		}
		// frameSheet has 14 equal rows; codes 7 and above stack row 7 over the row for the code,
		// lower codes draw their own row alone.
		if (NameTag.hased) {
			int frameIndex = NameTag.hascode;
			if (frameIndex >= 7) {
				g.drawRegion(GameConfig.frameSheet, 0, 7 * (GameConfig.frameSheet.getHeight() / 14),
						GameConfig.frameSheet.getWidth(), GameConfig.frameSheet.getHeight() / 14, 0, this.screenWidth >> 1, 45, 0x11);
				g.drawRegion(GameConfig.frameSheet, 0, frameIndex * (GameConfig.frameSheet.getHeight() / 14),
						GameConfig.frameSheet.getWidth(), GameConfig.frameSheet.getHeight() / 14, 0, this.screenWidth >> 1, 45 + (GameConfig.frameSheet.getHeight() / 14), 0x11);
			} else {
				g.drawRegion(GameConfig.frameSheet, 0, frameIndex * (GameConfig.frameSheet.getHeight() / 14),
						GameConfig.frameSheet.getWidth(), GameConfig.frameSheet.getHeight() / 14, 0, this.screenWidth >> 1, 45, 0x11);
			}
		} else if ((this.mode == 11 || this.mode == 10 || this.mode == 12) && !multiplayer && this.wasMultiplayer) {
			g.drawRegion(GameConfig.turnSheet, 0, this.frameIndex * GameConfig.turnSheet.getHeight() / 3,
					GameConfig.turnSheet.getWidth(), GameConfig.turnSheet.getHeight() / 3, 0, this.screenWidth >> 1, 64, 0x21);
		}
	}

    // Animate the player slots, count down, then run the deal animation.
	public final void update() {
		for (int i = 0; i < GameConfig.playerCount; i++) {
			PageMenu.pageSlots[i].animate();
		}
		if (dealDelay > 0) {
            dealDelay--;
            // At zero the deal starts, stepping every 5 ms.
            if (dealDelay <= 0) {
                dealAnimating = true;
                animIndex = 0;
                animFrame = 0;
                this.animDelay = 5L;
                this.animLastTime = System.currentTimeMillis();
            }
		}
		if (dealAnimating) {
			long now;
			// Each card takes two steps, animFrame 0 then 1; when animFrame wraps to 0 the next
			// card starts.
			if ((now = System.currentTimeMillis()) - this.animLastTime >= this.animDelay) {
				this.animLastTime = now;
				animFrame = (this.animFrame + 1) % 2;
				if (this.animFrame == 0) {
					this.animIndex++;
					// After the last card the round opens with a 20-second turn for the current
					// player and table key handling.
					if (this.animIndex > slotCount) {
						dealAnimating = false;
						this.animIndex = 0;
						GameConfig.roundActive = true;
						startTurn(20L, currentPlayerName);
						this.state = 0;
						this.updateStatus();
					}
				}
			}
		}
	}

	/**
	 * Arms the turn timer and sets the middle soft-key label for the player now on turn. Only the
	 * local player's turn sets timerActive and timerArmed; other turns clear the label. turnStart
	 * and turnLimit are stored for every turn.
	 */
	public final void startTurn(long limit, String playerName) {
		if (!multiplayer && !this.leading && this.playedSlots != null && this.playedSlots.length > 0) {
			int iconIndex = this.playedSlots[this.playedSlots.length - 1].iconIndex;
			// When the table is not a free lead and its top card ends a sequence at 59 or a three
			// of a kind above 59, the turn lasts 3 seconds.
			if ((this.mode == 4 && iconIndex == 59) || (this.mode == 3 && iconIndex > 59)) {
				limit = 3L;
			}
		}
		// In session state 3 the label goes through setStatusText, which also refreshes the soft
		// keys; otherwise only the field changes.
		if (GameConfig.sessionState == 3) {
			if (GameScreen.playerName.equals(playerName)) {
				this.timerActive = true;
				this.timerArmed = true;
				if (selectedCount > 0) {
					this.setStatusText(StringTable.getString(183));
				} else {
					this.setStatusText(StringTable.getString(184));
				}
			} else {
				this.setStatusText("");
			}
		} else if (GameScreen.playerName.equals(playerName)) {
            this.timerActive = true;
            this.timerArmed = true;
            if (selectedCount > 0) {
				this.statusText = StringTable.getString(183);
			} else {
				this.statusText = StringTable.getString(184);
			}
        } else {
			this.statusText = "";
        }
		turnLimit = limit;
		turnStart = System.currentTimeMillis();
	}

    // My turn timer ran out: pass, or play my lowest card when the turn must lead.
	private void onRoundTimeout() {
		if (this.leading || multiplayer) {
			// The lowest value in the live hand is sent as a single (type 1), with dealt set as
			// for a normal play.
			int lowest = slots[0].iconIndex;
			for (int i = 1; i < slotCount; i++) {
				if (slots[i].iconIndex < lowest) {
					lowest = slots[i].iconIndex;
				}
			}
			this.leading = false;
			dealt = true;
			PacketSender.sendDataPacket(GameConfig.currentRequest, GameConfig.sessionId, 1, new byte[] { (byte) lowest }, GameConfig.mode);
		} else {
			// Otherwise a request with no cards is sent.
			PacketSender.sendRequest(GameConfig.currentRequest, GameConfig.sessionId, GameConfig.mode);
		}
	}

    // Key dispatch based on current UI state.
	public final void handleKey(int keyCode) {
		// If we're in a menu state, let menu widgets consume input first.
		if (this.state == 1) {
			GameConfig.screen.menu.handleKey(keyCode);
			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);
				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(192))) {
					GameConfig.screen.quickChat.visible = true;
					this.state = 4;
				}
				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(193))) {
					GameConfig.screen.inputActive = true;
					KeyMapper.resetKeys();
					if (GameConfig.screen.itemMenu == null) {
						GameConfig.screen.itemMenu = new TextBox("", 0, true);
					}
					this.state = 2;
				}
				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(271))) {
					// One entry per other named player; the array has room for every player but
					// this one.
					String[] opponents = new String[GameConfig.playerCount - 1];
					int count = 0;
					for (int i = 0; i < GameConfig.playerCount; i++) {
						if (PageMenu.pageNames[i] != null && !PageMenu.pageNames[i].equals(GameScreen.playerName)) {
							opponents[count] = PageMenu.pageNames[i];
							count++;
						}
					}
					GameConfig.screen.menu.setItems(opponents);
					GameConfig.screen.menu.setVisible(true);
					this.state = 3;
				}
				// While playing, exit goes through confirmExit; otherwise sendNamedPair is sent
				// with this player's name.
				if (GameConfig.screen.menu.getSelectedText().equals(StringTable.getString(195))) {
					if (GameConfig.playing) {
						GameConfig.screen.confirmExit();
					} else {
						PacketSender.getInstance();
						PacketSender.sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
					}
					this.state = 0;
				}
			}
			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.state = 0;
			}
			return;
		}
		// Quick chat: a chosen phrase is copied into the text box and editing goes on in state 2;
		// backing out returns to the text box if one exists.
		if (this.state == 4) {
			GameConfig.screen.quickChat.handleKey(keyCode);
			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.quickChat.visible = false;
				GameConfig.screen.inputActive = true;
				KeyMapper.resetKeys();
				if (GameConfig.screen.itemMenu == null) {
					GameConfig.screen.itemMenu = new TextBox(GameConfig.screen.quickChat.getSelectedItem(), 0, true);
				} else {
					GameConfig.screen.itemMenu.setText(GameConfig.screen.quickChat.getSelectedItem());
				}
				this.state = 2;
			}
			if (keyCode == 20) {
				GameConfig.screen.quickChat.visible = false;
				if (GameConfig.screen.itemMenu == null) {
					this.state = 0;
				} else {
					this.state = 2;
				}
			}
			return;
		}
		// Opponent list: the chosen name is sent with sendSearch.
		if (this.state == 3) {
			GameConfig.screen.menu.handleKey(keyCode);
			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);
				PacketSender.getInstance();
				PacketSender.sendSearch(GameConfig.screen.menu.getSelectedText());
				this.state = 0;
			}
			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.state = 0;
			}
			return;
		}
		// Text input: key 18 sends non-empty text and discards the box; key 19 opens its small
		// menu (state 5).
		if (this.state == 2) {
			GameConfig.screen.itemMenu.handleKey(keyCode, KeyMapper.lastChar);
			if (keyCode == 18) {
                String text;
				if ((text = GameConfig.screen.itemMenu.getText()).length() > 0) {
					PacketSender.getInstance();
					PacketSender.sendTripleText(GameConfig.currentRequest, GameScreen.playerName, text, GameConfig.mode);
				}
				GameConfig.screen.inputActive = false;
				this.state = 0;
				GameConfig.screen.itemMenu = null;
			}
			if (keyCode == 19) {
				GameConfig.screen.menu.setItems(new String[] { StringTable.getString(192), StringTable.getString(224) });
				GameConfig.screen.menu.setVisible(true);
				this.state = 5;
			}
			return;
		}
		// Menu over the text box: entry 0 opens quick chat, entry 1 cancels input and discards the
		// text; key 20 returns to the text box.
		if (this.state == 5) {
			GameConfig.screen.menu.handleKey(keyCode);
			if (keyCode == 19 || keyCode == 18) {
				GameConfig.screen.menu.setVisible(false);
				if (GameConfig.screen.menu.getSelectedIndex() == 0) {
					GameConfig.screen.quickChat.visible = true;
					this.state = 4;
				}
				if (GameConfig.screen.menu.getSelectedIndex() == 1) {
					GameConfig.screen.inputActive = false;
					this.state = 0;
					GameConfig.screen.itemMenu = null;
				}
			}
			if (keyCode == 20) {
				GameConfig.screen.menu.setVisible(false);
				this.state = 2;
			}
			return;
		}
		// State 6 and other values ignore keys.
		if (this.state != 0) {
			return;
		}
		// State 0 is the main game screen.
		// Ignore keys while the cards are being dealt.
		if (dealAnimating) {
			return;
		}
		switch (keyCode) {
			case 12: {
				// Drop a card that is being moved, or select the current card and raise it.
				if (GameConfig.playing && slotCount != 0) {
					if (slots[cursorIndex].active) {
						slots[cursorIndex].active = false;
						slots[cursorIndex].posY -= 10;
						cursorImage = GameConfig.cursorSheet;
						this.cursorOffsetX = 0;
	                    this.cursorOffsetY = 15;
						return;
					}
					this.messageTimer = 20;
					// An already locked card stays as it is; only the flags are refreshed.
					if (!slots[cursorIndex].locked) {
						slots[cursorIndex].locked = true;
						slots[cursorIndex].posY -= 20;
	                    if (this.cursorIndex > this.highestSelected) {
	                        this.highestSelected = this.cursorIndex;
	                    }
						if (GameScreen.playerName.equals(currentPlayerName)) {
							this.setStatusText(StringTable.getString(183));
						}
						// selectedCount is refreshed before classifyHand, which sizes its copy
						// from it.
						if ((selectedCount = countSelected()) > 1) {
							this.messageType = classifyHand();
						} else if (selectedCount == 1) {
							this.messageType = 6;
						} else {
							showMessage = false;
						}
	                    // At least one card is locked here, so the message is always turned on.
	                    showMessage = true;
	                }
					updateSlotFlags();
					return;
				}
				break;
			}
			case 13: {
				// Unselect the card, or pick it up for moving.
				if (GameConfig.playing && slotCount != 0) {
					if (slots[cursorIndex].locked) {
						slots[cursorIndex].locked = false;
						slots[cursorIndex].posY += 20;
						// The last card of the hand keeps its marked flag.
						if (cursorIndex != slotCount - 1) {
							slots[cursorIndex].marked = false;
						}
	                    // If the rightmost locked card was released, the next locked card to its
	                    // left becomes marked; with none left highestSelected stays -1.
	                    if (cursorIndex == highestSelected) {
	                        highestSelected = -1;
	                        for (int k = slotCount - 1; k >= 0; k--) {
	                            if (slots[k].locked) {
	                                slots[k].marked = true;
	                                highestSelected = k;
	                                break;
	                            }
	                        }
	                    }
						if ((selectedCount = countSelected()) > 1) {
							this.messageType = classifyHand();
							showMessage = true;
						} else if (selectedCount == 1) {
							this.messageType = 6;
							showMessage = true;
						} else {
							showMessage = false;
	                        highestSelected = -1;
	                        this.messageTimer = 20;
	                    }
					} else if (!slots[cursorIndex].active) {
						// Picking up lowers the card 10 pixels and swaps the cursor image; key 12
						// or 18 drops it again.
						slots[cursorIndex].active = true;
						slots[cursorIndex].posY += 10;
						cursorImage = GameConfig.cursorSheetAlt;
						this.cursorOffsetX = 10;
						this.cursorOffsetY = 25;
					}
					updateSlotFlags();
					if (GameScreen.playerName.equals(currentPlayerName)) {
						if (selectedCount > 0) {
							this.setStatusText(StringTable.getString(183));
							return;
						}
						this.setStatusText(StringTable.getString(184));
						return;
					}
				}
				break;
			}
			case 14: {
				// Move cursor/selected card left.
				if (GameConfig.playing && slotCount != 0) {
					if (slots[cursorIndex].active) {
						if (cursorIndex > 0) {
							slots[cursorIndex].active = false;
							slots[cursorIndex].posY -= 10;
							// Only value, level and kind move to the neighbour; the objects and
							// their locked and marked flags stay in place, and the active flag is
							// moved across to follow the card.
							BadgeIcon temp = new BadgeIcon();
							temp.iconIndex = slots[cursorIndex].iconIndex;
							slots[cursorIndex].iconIndex = slots[cursorIndex - 1].iconIndex;
							slots[cursorIndex - 1].iconIndex = temp.iconIndex;
							temp.level = slots[cursorIndex].level;
							slots[cursorIndex].level = slots[cursorIndex - 1].level;
							slots[cursorIndex - 1].level = temp.level;
							temp.kind = slots[cursorIndex].kind;
							slots[cursorIndex].kind = slots[cursorIndex - 1].kind;
							slots[cursorIndex - 1].kind = temp.kind;
							cursorIndex--;
							slots[cursorIndex].active = true;
							slots[cursorIndex].posY += 10;
						}
						return;
					}
					// Without a picked-up card the cursor wraps from 0 to slotCount - 1; a
					// picked-up card stops at the left end.
					cursorIndex--;
					if (cursorIndex < 0) {
						cursorIndex = slotCount - 1;
					}
					return;
				}
				break;
			}
			case 15: {
				// Move cursor/selected card right.
				if (GameConfig.playing && slotCount != 0) {
					if (slots[cursorIndex].active) {
						if (cursorIndex < slotCount - 1) {
							slots[cursorIndex].active = false;
							slots[cursorIndex].posY -= 10;
							BadgeIcon temp = new BadgeIcon();
							temp.iconIndex = slots[cursorIndex].iconIndex;
							slots[cursorIndex].iconIndex = slots[cursorIndex + 1].iconIndex;
							slots[cursorIndex + 1].iconIndex = temp.iconIndex;
							temp.level = slots[cursorIndex].level;
							slots[cursorIndex].level = slots[cursorIndex + 1].level;
							slots[cursorIndex + 1].level = temp.level;
							temp.kind = slots[cursorIndex].kind;
							slots[cursorIndex].kind = slots[cursorIndex + 1].kind;
							slots[cursorIndex + 1].kind = temp.kind;
							cursorIndex++;
							slots[cursorIndex].active = true;
							slots[cursorIndex].posY += 10;
						}
						return;
					}
					// The cursor wraps from the last card back to 0; a picked-up card stops at the
					// right end.
					cursorIndex++;
					if (cursorIndex > slotCount - 1) {
						cursorIndex = 0;
					}
					return;
				}
				break;
			}
			case 18: {
				// Send the selected cards as a play.
				if (statusText.equals("")) {
					return;
				}
				// With a card picked up, the key only drops it.
				if (slots[cursorIndex].active) {
					slots[cursorIndex].active = false;
					slots[cursorIndex].posY -= 10;
					cursorImage = GameConfig.cursorSheet;
					this.cursorOffsetX = 0;
					this.cursorOffsetY = 15;
					return;
				}
				if (GameScreen.playerName.equals(currentPlayerName)) {
					// No selection gives notice 214, or message 365 when multiplayer is set.
					if ((selectedCount = countSelected()) == 0) {
						if (!multiplayer) {
							GameConfig.screen.showNotice(StringTable.getString(214), false);
						} else {
							GameConfig.screen.showMessage(StringTable.getString(365), false);
						}
						return;
					}
                    // selectedSlots gets copies of the locked cards in hand order;
                    // isValidSelection checks them.
                    selectedSlots = new BadgeIcon[selectedCount];
                    selectedData  = new byte[selectedCount];
                    int count = 0;
					for (int i = 0; i < slotCount; i++) {
						if (slots[i].locked) {
							selectedSlots[count] = new BadgeIcon();
							selectedSlots[count].iconIndex = slots[i].iconIndex;
							selectedSlots[count].kind = slots[i].kind;
							selectedSlots[count].level = slots[i].level;
							count++;
						}
					}
					// isValidSelection also sets comboType, sent as the play's type with the card
					// values; the hand is not changed here, as startRound removes the cards when
					// they come back under this player's name.
					if (isValidSelection(selectedSlots)) {
						for (int j = 0; j < selectedCount; j++) {
							selectedData[j] = (byte) selectedSlots[j].iconIndex;
						}
						dealt = true;
						PacketSender.sendDataPacket(GameConfig.currentRequest, GameConfig.sessionId, comboType, selectedData, GameConfig.mode);
					} else {
						// A rejected selection is released: flags clear, the suggestion state
						// resets and layoutSlots drops the raised cards back into the row.
						for (int i = 0; i < slotCount; i++) {
							if (slots[i].locked) {
								slots[i].locked = false;
							}
						}
						selectedCount = 0;
						this.setStatusText(StringTable.getString(184));
						resetStrategy();
						this.layoutSlots();
						if (cursorIndex >= slotCount) {
                            cursorIndex = slotCount - 1;
                        }
                    }
                    updateSlotFlags();
                    return;
                }
                break;
			}
			case 19: {
				// Open in-game menu if playing.
				if (!GameConfig.playing) {
					break;
				}
				// The opponent entry is offered only with more than one player.
				GameConfig.screen.menu.setItems(new String[] {
						StringTable.getString(192), StringTable.getString(193)
				});
				if (GameConfig.playerCount > 1) {
					GameConfig.screen.menu.addItem(StringTable.getString(271));
				}
				GameConfig.screen.menu.addItem(StringTable.getString(195));
				GameConfig.screen.menu.setVisible(true);
				this.state = 1;
				return;
			}
			case 20: {
				// Outside a game, key 20 shows message 1 and sends sendNamedPair with this
				// player's name.
				if (!GameConfig.playing) {
					GameConfig.screen.showMessage(StringTable.getString(1), true);
					PacketSender.getInstance();
					PacketSender.sendNamedPair(GameConfig.currentRequest, GameScreen.playerName, GameConfig.mode);
					return;
				}
				if (autoPlay) {
					// Clear the selection, then pick a suggested play.
                    this.highestSelected = -1;
					// Raised cards are lowered by hand here, and marked stays only on the last
					// card.
					for (int i = 0; i < slotCount; i++) {
						if (slots[i].locked) {
							slots[i].posY += 20;
							slots[i].locked = false;
							slots[i].marked = i == slotCount - 1;
						}
					}
					if (GameScreen.playerName.equals(currentPlayerName)) {
                        // A leading turn works on a sorted copy of the hand, so pick holds indices
                        // into values, not slots; the cards are found again by value below.
                        if (this.leading) {
							int[] pick = null;
							int[] values;
							// sortAscending sorts values in place, so low is the smallest card and
							// lowIdx its position in the sorted copy, 0 unless values repeat.
							int low = sortAscending(values = valuesOfHand())[0];
							int lowIdx = -1;
							for (int i = 0; i < slotCount; i++) {
								if (values[i] == low) {
									lowIdx = i;
								}
							}
							switch (aiStrategy) {
								// Strategy 4 takes the lowest card of each kind upward from low's
								// kind; sorted values [8,9,13,18,30], kinds 2,2,3,4,7, give
								// positions 0, 2 and 3. Fewer than three cards falls through to
								// three of a kind.
								case 4: {
									int searchRank = low / 4;
									int picked = 0;
									pick = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
									for (int i = 0; i < slotCount && picked < 13; i++) {
										if (values[i] / 4 == searchRank) {
											searchRank++;
											pick[picked++] = i;
										}
									}
									aiStrategy = 3;
									if (picked > 2) {
										break;
									}
									pick = null;
								}
								// fall through
								case 3:
									// Three of a kind with the lowest card; any further card of
									// that kind overwrites the third entry.
									if (countRank(values, low / 4) > 2) {
										pick = new int[] { lowIdx, -1, -1 };
										for (int i = 0; i < slotCount; i++) {
											if (i != lowIdx && values[i] / 4 == low / 4) {
												int d = pick[1] == -1 ? 1 : 2;
												pick[d] = i;
											}
										}
									}
									aiStrategy = 2;
									if (pick != null) {
										break;
									}
								case 2:
									// A pair of the lowest card and the lowest other card of its
									// kind.
									if (countRank(values, low / 4) > 1) {
										pick = new int[] { lowIdx, -1 };
										for (int i = 0; i < slotCount; i++) {
											if (i != lowIdx && values[i] / 4 == low / 4 && (pick[1] == -1 || values[i] < values[pick[1]])) {
												pick[1] = i;
											}
										}
									}
									aiStrategy = 10;
									if (pick != null) {
										break;
									}
								case 10:
									// A double run or four of a kind is used only if it holds the
									// lowest card; otherwise the lowest single is offered and the
									// cycle restarts at 4.
									if ((pick = findBestPlay(values, 10, -1)) != null) {
										int i;
                                        for (i = 0; i < pick.length && pick[i] != lowIdx; i++) {
                                        }
										aiStrategy = 1;
										if (i == pick.length) {
											pick = new int[] { lowIdx };
											aiStrategy = 4;
										}
										break;
									}
								case 1:
									pick = new int[] { lowIdx };
									aiStrategy = 4;
									break;
								default:
									break;
							}
							// pick stops at the first -1, which trims the padded run array; each
							// value is matched back to its hand slot.
							for (int i = 0; i < pick.length && pick[i] != -1; i++) {
								for (int k = 0; k < slotCount; k++) {
									if (slots[k].iconIndex == values[pick[i]]) {
										slots[k].locked = true;
										slots[k].posY -= 20;
										if (k > this.highestSelected) {
											this.highestSelected = k;
										}
										break;
									}
								}
							}
							// highestSelected is the rightmost slot just locked, and that card
							// gets the marked flag.
							slots[this.highestSelected].marked = true;
							this.setStatusText(StringTable.getString(183));
							this.updateHandState();
							return;
						} else {
							// A multiplayer turn searches the unsorted hand, so pick indices map
							// straight to slots. Cases 3, 2 and 1 keep aiStrategy when they find
							// something, and findPlay raises lastCard, so repeated presses step to
							// the next higher triple, pair or single.
							if (multiplayer) {
								int[] pick = null;
								int[] values = valuesOfHand();
								int matchIndex;
								switch (aiStrategy) {
									case 4:
										// Runs grow one card per loop from searchDepth; the loop
										// stops at a run whose top kind has no next kind below
										// value 60 in hand, stores that top in lastCard and resets
										// the length, so the next press looks for a run topped
										// higher.
										while (searchDepth <= slotCount && (pick = findRun(values, lastCard, searchDepth++)) != null) {
                                            int first = pick[0];
                                            for (matchIndex = 0; matchIndex < values.length && (values[matchIndex] >= 60 || values[matchIndex] / 4 != values[first] / 4 + 1); matchIndex++) {
											}
											if (matchIndex == values.length) {
												lastCard = values[first];
												searchDepth = 3;
												break;
											}
										}
										if (pick != null) {
											break;
										}
										// No further run: the search state resets and double runs
										// are tried next.
										lastCard = -1;
										searchDepth = 3;
										aiStrategy = 10;
										// fall through
									case 10:
										pick = findBestPlay(values, 10, -1);
										aiStrategy = 3;
										if (pick != null) {
											break;
										}

									case 3:
										if ((pick = findPlay(values, 3, lastCard, 0)) != null) {
											break;
										} else {
											aiStrategy = 2;
										}

									case 2:
										if ((pick = findPlay(values, 2, lastCard, 0)) != null) {
											break;
										} else {
											aiStrategy = 1;
										}

									case 1:
										// With no single left the label shows 184 and the cycle
										// starts again at runs.
										if ((pick = findPlay(values, 1, lastCard, 0)) == null) {
											this.setStatusText(StringTable.getString(184));
											aiStrategy = 4;
										}
										break;
									default:
										break;
								}
								if (pick != null) {
									for (int j = 0; j < pick.length; j++) {
										matchIndex = pick[j];
										slots[matchIndex].locked = true;
										slots[matchIndex].posY -= 20;
										if (matchIndex > this.highestSelected) {
											this.highestSelected = matchIndex;
										}
									}
									slots[this.highestSelected].marked = true;
									this.setStatusText(StringTable.getString(183));
									this.updateHandState();
								}
								return;
							} else {
								// Beating the table: the search starts above the top card played,
								// then above each earlier suggestion.
								int[] values = valuesOfHand();
                                int lastPlayed = this.playedSlots[this.playedSlots.length - 1].iconIndex;
                                if (lastCard == -1) {
                                    lastCard = lastPlayed;
                                }
								int[] pick = null;
                                if (patternFlag != 10) {
                                    // First the same type and card count as the table; failing
                                    // that, when the top card played is above 59 and fewer than
                                    // three cards lie on the table, findBestPlay looks for a
                                    // beating combo and patternFlag makes the next press start
                                    // over.
                                    if ((pick = findPlay(values, this.mode, lastCard, this.playedSlots.length)) == null && lastPlayed > 59
                                            && this.playedSlots.length < 3 && (pick = findBestPlay(values, this.mode, lastPlayed)) != null) {
                                        patternFlag = 10;
                                    }
                                } else {
                                    // The press after such a suggestion finds nothing, which
                                    // clears the selection and restarts from the table's top card.
                                    patternFlag = -1;
                                }
                                if (pick != null) {
                                    for (int i = 0; i < pick.length; i++) {
                                        int matchIndex = pick[i];
                                        slots[matchIndex].locked = true;
                                        slots[matchIndex].posY -= 20;
                                        if (matchIndex > this.highestSelected) {
                                            this.highestSelected = matchIndex;
                                        }
                                    }
                                    slots[this.highestSelected].marked = true;
                                    this.setStatusText(StringTable.getString(183));
                                    ++failStreak;
                                    this.updateHandState();
                                } else {
                                    lastCard = lastPlayed;
                                    this.setStatusText(StringTable.getString(184));
                                    for (int i = 0; i < slotCount; i++) {
                                        if (slots[i].locked) {
                                            slots[i].locked = false;
                                            slots[i].posY += 20;
                                        }
                                    }
                                    // After earlier suggestions failStreak drops to 0; with none
                                    // it becomes -1, the value paint needs for hint 185.
                                    if (failStreak > 0) {
                                        failStreak = 0;
                                    } else if (failStreak == 0) {
                                        failStreak = -1;
                                    }
                                }
                                showHint = true;
                            }
                        }
					}
					return;
                }
				break;
			}
			default: {
				// Any other key opens the text input.
                GameConfig.screen.inputActive = true;
                KeyMapper.resetKeys();
                if (GameConfig.screen.itemMenu == null) {
                    GameConfig.screen.itemMenu = new TextBox("", 0, true);
                }
                this.state = 2;
				break;
			}
		}
	}

    // Refresh the selection count and the combo message.
	private void updateHandState() {
		if ((selectedCount = countSelected()) > 1) {
			this.messageType = classifyHand();
        } else if (selectedCount == 1) {
            this.messageType = 6;
        } else {
            showMessage = false;
            this.messageTimer = 20;
        }
        // Ends with the message on in every case; with no selection only the timer is reset.
        showMessage = true;
    }

	/**
	 * Returns every suggestion search to its start: runs first, from the bottom, three-card runs,
	 * no fail count and no pending pattern.
	 */
	private void resetStrategy() {
		aiStrategy = 4;
		lastCard = -1;
		searchDepth = 3;
		failStreak = 0;
		patternFlag = -1;
	}

	/**
	 * Copies the live hand's values in display order into a new array, so sorting it leaves slots
	 * untouched.
	 */
	private static int[] valuesOfHand() {
		int[] values = new int[slotCount];
		for (int i = 0; i < slotCount; i++) {
			values[i] = slots[i].iconIndex;
		}
		return values;
	}

    // Sorts in place (selection sort) and returns the same array.
	private static int[] sortAscending(int[] values) {
		int[] sorted = values;
		int i = 0;
		while (i < values.length - 1) {
			// Each pass swaps the smallest remaining value into position i, e.g. [5,3,4] becomes
			// [3,5,4], then [3,4,5].
			int minIdx = i;

			for (int k = i + 1; k < values.length; k++) {
				if (values[k] < values[minIdx]) {
					minIdx = k;
				}
			}

			int tmp = values[minIdx];
			values[minIdx] = values[i];
			values[i] = tmp;
			i++;
		}
		return sorted;
	}

	/**
	 * Four equal kinds; callers pass kinds, not raw values.
	 */
	private static boolean isFourOfKind(int[] cards) {
		boolean valid = false;
		if (cards.length == 4 && cards[0] == cards[1] && cards[2] == cards[3] && cards[0] == cards[2]) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Two equal kinds.
	 */
	private static boolean isPair(int[] cards) {
		if (cards.length == 2 && cards[0] == cards[1]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Three equal kinds.
	 */
	private static boolean isThreeOfKind(int[] cards) {
		if (cards.length == 3 && cards[0] == cards[1] && cards[1] == cards[2]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps the locked cards to the messageType codes paint turns into text: 3 sequence, 0
	 * eight-card double run, 2 six-card double run, 4 three of a kind, 1 four of a kind, 5 pair,
	 * -1 none. It reads selectedCount for both the copy size and the double-run size, so callers
	 * refresh it first.
	 */
	private static int classifyHand() {
		BadgeIcon[] picked = collectSelected();
		int[] kinds = new int[picked.length];
		for (int i = 0; i < picked.length; i++) {
			kinds[i] = picked[i].kind;
		}
		sortAscending(kinds);
		if (isSequence(kinds)) {
			return 3;
		}
		if (isDoubleRun(kinds)) {
			if (selectedCount == 8) {
				return 0;
			}
			if (selectedCount == 6) {
				return 2;
			}
		}
		if (isThreeOfKind(kinds)) {
			return 4;
		}
		if (isFourOfKind(kinds)) {
			return 1;
		}
		if (isPair(kinds)) {
			return 5;
		}
		return -1;
	}

	/**
	 * Counts locked cards among the live slots.
	 */
	private static int countSelected() {
		int count = 0;
		for (int i = 0; i < slotCount; i++) {
			if (slots[i].locked) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Copies the locked cards in hand order into an array of selectedCount entries; an exception
	 * inside the loop is swallowed, so a card that cannot be copied is skipped and the rest go on.
	 */
	private static BadgeIcon[] collectSelected() {
		int n = 0;
		BadgeIcon[] picked = new BadgeIcon[selectedCount];
		for (int i = 0; i < slotCount; i++) {
			try {
				if (slots[i].locked) {
					picked[n] = new BadgeIcon();
					picked[n].iconIndex = slots[i].iconIndex;
					picked[n].kind = slots[i].kind;
					picked[n].level = slots[i].level;
					n++;
				}
			} catch (Exception e) {}
		}
		return picked;
	}

    /**
     * Takes the given values out of the hand. Kept cards are compacted to the front in order and
     * removed ones flagged highlighted so paint skips them; slotCount drops by cards.length, so
     * every value is expected to be in the hand. The selection and suggestion state reset and the
     * row is laid out again.
     */
    private void removeSlots(byte[] cards) {
        int k = 0;
		for (int i = 0; i < slotCount; i++) {
			int index = 0;
			while (index < cards.length && slots[i].iconIndex != cards[index]) {
				index++;
			}
			// index reaching cards.length means the card was not played and is kept, e.g. hand
			// [10,20,30] minus [20] becomes [10,30].
			if (index == cards.length) {
				slots[k++] = slots[i];
			} else {
				slots[i].highlighted = true;
			}
		}

		slotCount -= cards.length;
		if (slotCount > 0) {
			slots[slotCount - 1].marked = true;
		}
		for (int i = 0; i < selectedSlots.length; i++) {
            // Copies from the last attempted play are centred as a row at table height on wide
            // screens.
            int slotX = (this.screenWidth - (slotImage.getWidth() + slotGap * (selectedSlots.length - 1))) / 2 + i * slotGap;
            if (this.screenWidth >= 230) {
                selectedSlots[i].setPosition(slotX, (GameData.screenHeight - 140) / 2);
            }
			if (i == selectedSlots.length - 1) {
                selectedSlots[i].marked = true;
            }
		}
        this.highestSelected = -1;
		selectedCount = 0;
		resetStrategy();
		layoutSlots();
        // An emptied hand leaves cursorIndex at -1; paint draws the cursor only while cards
        // remain.
        if (cursorIndex >= slotCount) {
            cursorIndex = slotCount - 1;
        }
    }

	/**
	 * Stores the middle soft-key label and refreshes all soft keys.
	 */
	public final void setStatusText(String text) {
		this.statusText = text;
		this.updateStatus();
	}

    // Recompute the marked flag of each hand card.
	private static void updateSlotFlags() {
		if (slots == null) return;
        for (int i = 0; i < slots.length; i++) {
            // A null entry ends the filled part of the 13-entry array from restoreState: the card
            // before it is marked and the scan stops.
            if (slots[i] == null && i > 0) {
                slots[i - 1].marked = true;
                return;
            }
            // The loop runs over the whole array, so older entries past slotCount get flags too;
            // the last live card is marked below regardless.
            slots[i].marked = slots[i].locked || i == slots.length - 1 || i == slotCount - 1;
        }
        if (slotCount > 0) slots[slotCount - 1].marked = true;
    }

	/**
	 * Applies a play on the table: when triggerId equals the local player name those cards leave
	 * the hand, the cards become the table combo of type gameMode centred on screen, and the turn
	 * passes to playerName for 20 seconds. playedSlots is replaced before startTurn, which reads
	 * it for the 3-second rule.
	 */
	public final void startRound(String triggerId, int gameMode, byte[] cards, String playerName, boolean coopMode) {
		dealt = false;
		// wasMultiplayer stores the opposite of the previous multiplayer value; paint reads it for
		// the big-combo overlay.
		this.wasMultiplayer = !multiplayer;
		multiplayer = coopMode;
		currentPlayerName = playerName;
		if (triggerId.equals(GameScreen.playerName)) {
			this.removeSlots(cards);
		}
		this.mode = gameMode;
		this.leading = false;
		this.playedSlots = new BadgeIcon[cards.length];
        int minSlotWidth = slotImage.getWidth();
        int spacing = slotGap;
        for (int i = 0; i < cards.length; i++) {
            this.playedSlots[i] = new BadgeIcon();
            this.playedSlots[i].iconIndex = cards[i];
            this.playedSlots[i].kind  = cards[i] / 4;
            this.playedSlots[i].level = cards[i] % 4;
            this.playedSlots[i].posX = (this.screenWidth - (minSlotWidth + spacing * (cards.length - 1))) / 2 + i * spacing;
            if (this.screenWidth >= 230) {
                this.playedSlots[i].posY = (this.screenHeight - 140) / 2 - 10;
            }
            if (i == cards.length - 1) {
                this.playedSlots[i].marked = true;
            }
        }
        // With multiplayer set, highlights on all player slots are cleared.
        if (multiplayer) {
			pendingDeal = false;
			for (int i = 0; i < GameConfig.playerCount; i++) {
				PageMenu.pageSlots[i].setSelected(false);
			}
		}
		startTurn(20L, playerName);
	}

	/**
	 * Passes the turn without a new play: sets multiplayer and the player on turn, clears leading,
	 * and either clears all player highlights or highlights the slot whose label matches clientId,
	 * then starts a 20-second turn. Exceptions are printed and swallowed; a garbage collection is
	 * requested at the end.
	 */
	public final void enterSession(String clientId, String playerName, boolean coopMode) {
		try {
			multiplayer = coopMode;
			currentPlayerName = playerName;
			this.ownerName = clientId;
			if (leading) {
            	leading = false;
            }
			if (multiplayer) {
				pendingDeal = false;
				for (int i = 0; i < GameConfig.playerCount; i++) {
					if (PageMenu.pageSlots[i] != null) {
						PageMenu.pageSlots[i].setSelected(false);
					}
				}
			} else {
				for (int i = 0; i < GameConfig.playerCount; i++) {
                    if (PageMenu.pageSlots[i] != null && PageMenu.pageSlots[i].label.equals(this.ownerName)) {
                        PageMenu.pageSlots[i].setSelected(true);
                    }
                }
			}
			this.startTurn(20L, playerName);
        } catch (Exception ex) {
			ex.printStackTrace();
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Joins the parts with '|' and shows them: ("A", null, "C") gives "A|C" and ("A", "B", "C")
     * gives "A|B|C".
     */
    public static void sendMessage(String title, String subtitle, String body) {
        String fullText = title;
        if (subtitle != null) {
            fullText = new StringBuffer().append(fullText).append("|").append(subtitle).toString();
        }
        fullText = new StringBuffer().append(fullText).append("|").append(body).toString();
        GameConfig.screen.showMessage(fullText, false);
    }

    // Reset local card table state.
	public final void reset() {
		this.mode = 0;
		// An empty slotData makes the next setup build an empty hand.
		this.slotData = new byte[0];
	}

	/**
	 * Brings the table in line with a hand list from elsewhere: state 0, flags and the player on
	 * turn are set, then the hand shrinks or grows to match serverSlots. Equal counts leave the
	 * hand as it is even if values differ. Only the local player's turn restarts the timer, with
	 * timeLimit seconds, and message 225 is shown.
	 */
	public final void restoreState(boolean coopMode, boolean leading, String playerName, int timeLimit, int serverSlotCount, byte[] serverSlots) {
		GameConfig.playing = true;
		state = 0;
		this.updateStatus();
		multiplayer = coopMode;
		this.leading = leading;
		currentPlayerName = playerName;
		if (slotCount > serverSlotCount) {
			int k = 0;
			// Values held locally but missing from the list are collected and removed through
			// removeSlots, which also resets the selection.
			byte[] removedSlots = new byte[slotCount - serverSlotCount];

			for (byte i = 0; i < slotCount; i++) {
				int j = 0;
				while (j < serverSlotCount && slots[i].iconIndex != serverSlots[j]) {
					j++;
				}
				if (j == serverSlotCount) {
					removedSlots[k++] = (byte)slots[i].iconIndex;
				}
			}
			this.removeSlots(removedSlots);
		} else if (slotCount < serverSlotCount) {
			// With no hand yet, a 13-entry array is filled from the list and dealDelay = -1 skips
			// the countdown and deal animation.
			if (slots == null || slotCount == 0) {
				slots = new BadgeIcon[13];
				for (int k = 0; k < serverSlotCount; k++) {
					slots[k] = new BadgeIcon();
					slots[k].iconIndex = serverSlots[k];
                    slots[k].kind = serverSlots[k] / 4;
                    slots[k].level = serverSlots[k] % 4;
                    slots[k].locked = false;
					slots[k].highlighted = false;
					if (k == serverSlotCount - 1) {
						slots[k].marked = true;
					}
				}
				GameConfig.playing = true;
				dealDelay = -1;
			} else {
				// Otherwise missing values are appended after the current cards, from index
				// slotCount on in the existing array.
				int k = slotCount;
				for (int i = 0; i < serverSlotCount; i++) {
					int j = 0;
					while (j < slotCount && slots[j].iconIndex != serverSlots[i]) {
						j++;
					}
					if (j == slotCount) {
						slots[k] = new BadgeIcon();
						slots[k].iconIndex = serverSlots[i];
                        slots[k].kind = serverSlots[i] / 4;
                        slots[k].level = serverSlots[i] % 4;
						slots[k].locked = false;
						slots[k].highlighted = false;
						k++;
					}
				}
			}
			slotCount = serverSlotCount;
			this.layoutSlots();
		}
		if (GameScreen.playerName.equals(playerName)) {
			this.startTurn(timeLimit, playerName);
		}
		GameConfig.screen.showMessage(StringTable.getString(225), false);
	}

    // Keep the dealt hand for the next setup().
	public final void loadState(byte[] cards, boolean leading, String playerName) {
		this.leading = leading;
		this.slotData = cards;
		currentPlayerName = playerName;
		// multiplayer is forced on, so the opening play is checked as a free combo, and leading
		// decides whether it must include the lowest card.
		multiplayer = true;
		pendingDeal = false;
	}

    // Translate table state into soft-key labels.
	final void updateStatus() {
		switch (state) {
			case 0:
				if (!GameConfig.playing) {
					GameConfig.screen.softKeys[0] = "";
					GameConfig.screen.softKeys[1] = "";
					GameConfig.screen.softKeys[2] = StringTable.getString(14);
					return;
				}
				GameConfig.screen.softKeys[0] = StringTable.getString(10);
				// The middle label is statusText, empty when it is not this player's turn.
				GameConfig.screen.softKeys[1] = statusText;
				if (GameScreen.playerName.equals(currentPlayerName)) {
					GameConfig.screen.softKeys[2] = StringTable.getString(186);
					return;
				}
				GameConfig.screen.softKeys[2] = "";
				return;
			case 1:
			case 3:
			case 4:
			case 5:
				GameConfig.screen.softKeys[0] = StringTable.getString(15);
				GameConfig.screen.softKeys[1] = "";
				GameConfig.screen.softKeys[2] = StringTable.getString(14);
				return;
			case 2:
				GameConfig.screen.softKeys[0] = StringTable.getString(10);
				GameConfig.screen.softKeys[1] = StringTable.getString(201);
				GameConfig.screen.softKeys[2] = StringTable.getString(12);
				break;
			case 6:
				GameConfig.screen.softKeys[0] = "";
				GameConfig.screen.softKeys[1] = "";
				GameConfig.screen.softKeys[2] = "";
				return;
			default:
				break;
		}
	}

	/**
	 * Drops the static slot, background and cursor image references; setup loads them again when
	 * null on wide screens. dealImage keeps its reference.
	 */
	static void releaseImages() {
		if (slotImage != null) {
			slotImage = null;
        }
        if (bgImage != null) {
            bgImage = null;
        }
        if (cursorImage != null) {
            cursorImage = null;
        }
    }
}
