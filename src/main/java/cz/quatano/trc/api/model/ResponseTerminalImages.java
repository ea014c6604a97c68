/*
 * Response holding a list of TerminalImage entries in the field cardImages; the no-argument
 * constructor leaves the list null.
 */
package cz.quatano.trc.api.model;

import java.util.List;

public class ResponseTerminalImages {

	public ResponseTerminalImages() {
	}

	public ResponseTerminalImages(List<TerminalImage> listTerminalImages) {
		this.cardImages = listTerminalImages;
	}

	protected List<TerminalImage> cardImages;

	public List<TerminalImage> getCardImages() {
		return cardImages;
	}
}
