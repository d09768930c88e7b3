/*
 * Completion callback for one request. invoke stores the response first and then sets the shared
 * completion event, so code released by that event reads the new answer through getAnswer.
 */
package com.prirara.ifnetclient.Internal;

import com.prirara.ifnetclient.comm.Response;

public class RequestComplete implements IRequestComplete
{
    private ManualResetEvent completionEvent;
    private Response answer;

    public RequestComplete(Response answer, ManualResetEvent completion)
    {
        completionEvent = completion;
        this.answer = answer;
    }

    public void invoke(Response withAnswer)
    {
        answer = withAnswer;
        completionEvent.set();
    }

    public Response getAnswer()
    {
        return answer;
    }
}
