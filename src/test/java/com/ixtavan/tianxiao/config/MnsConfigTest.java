/*
 * Checks one message round trip through the MNS client obtained from the injected CloudAccount. A
 * message is put on a freshly named queue, popped once and hidden from a second pop. It is then
 * deleted by its receipt handle, after which a second delete with the same handle fails.
 */
package com.ixtavan.tianxiao.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.common.ServiceException;
import com.aliyun.mns.model.Message;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** One round trip through the served MNS client and the program's account, against the queue stand-in of stubs/. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MnsConfigTest {

    @Autowired
    private CloudAccount cloudAccount;

    @Test
    void aSentMessageIsReceivedOnceAndDeletedByItsReceiptHandle() {
        // An eight-character slice of a random UUID gives each run its own queue name, so messages
        // left on another queue cannot be popped here.
        CloudQueue queue = cloudAccount.getMNSClient().getQueueRef("test-" + UUID.randomUUID().toString().substring(0, 8));
        // The body mixes a prefix, JSON and non-ASCII text, and the equality check after the pop
        // shows all of it survives the round trip unchanged.
        Message sent = queue.putMessage(new Message("1${\"orgId\":7,\"text\":\"你好\"}"));

        Message received = queue.popMessage(3);
        assertEquals(sent.getMessageId(), received.getMessageId());
        assertEquals("1${\"orgId\":7,\"text\":\"你好\"}", received.getMessageBodyAsString());
        // hidden while received: a second wait finds nothing
        assertNull(queue.popMessage(1));

        queue.deleteMessage(received.getReceiptHandle());
        // Deleting again with the same receipt handle must raise ServiceException, so a handle
        // cannot be used for a second delete.
        assertThrows(ServiceException.class, () -> queue.deleteMessage(received.getReceiptHandle()));
    }
}
