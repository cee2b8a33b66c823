package com.bytedance.im.core.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The generated protocol classes on the wire. */
public class ProtocolTest {

    @Test
    public void aRequestSurvivesEncodingAndDecoding() throws IOException {
        Request request = new Request.Builder()
                .cmd(IMCMD.CREATE_CONVERSATION_V2.getValue())
                .sequence_id(12L)
                .refer(Refer.ANDROID)
                .headers(Collections.singletonMap("k", "v"))
                .body(new RequestBody.Builder().create_conversation_v2_body(
                        new CreateConversationV2RequestBody.Builder()
                                .conversation_type(ConversationType.ONE_TO_ONE_CHAT.getValue())
                                .participants(Arrays.asList(1L, 2L))
                                .build()).build())
                .build();

        Request back = Request.ADAPTER.decode(request.encode());
        assertEquals(request, back);
        assertEquals(Arrays.asList(1L, 2L), back.body.create_conversation_v2_body.participants);
        assertNull(back.body.send_message_body);
        assertEquals(IMCMD.CREATE_CONVERSATION_V2, IMCMD.fromValue(back.cmd));
    }

    @Test(expected = IOException.class)
    public void aCutResponseDoesNotDecode() throws IOException {
        byte[] bytes = new Response.Builder().sequence_id(1L).error_desc("some text").build().encode();
        Response.ADAPTER.decode(Arrays.copyOf(bytes, bytes.length - 3));
    }
}
