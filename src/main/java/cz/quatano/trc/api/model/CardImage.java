package cz.quatano.trc.api.model;

/**
 * An entry of Ads.cardImages. Nothing reads its contents.
 */
public class CardImage {
}
