/*
 * Payload sent to JS; JSBridge.toJSON serializes its three fields.
 */
package demo;

public class IMessage {
	 public int handler = 0;

	 public String api;

	 public Object args;

}
