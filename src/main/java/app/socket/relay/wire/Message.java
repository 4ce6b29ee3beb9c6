/*
 * Command message sent as length-prefixed JSON, with the field names fixed to uuid and type for
 * fastjson.
 */
package app.socket.relay.wire;

import com.alibaba.fastjson.annotation.JSONField;

public class Message {

    @JSONField(name="uuid")
    public String uuid;
    @JSONField(name="type")
    public int type;

}
