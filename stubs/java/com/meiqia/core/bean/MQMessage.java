// Stands in for the Meiqia chat SDK (com.meiqia, not served by any registry): only the members this app calls.
package com.meiqia.core.bean;

/**
 * A chat message. The app only passes lists of them around.
 */
public class MQMessage {
}
