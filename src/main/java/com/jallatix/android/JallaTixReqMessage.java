package com.jallatix.android;

/**
 * A message sent as one HTTP request: HttpRequestRunnable runs it and puts the answer in result
 * (StatusCode and ResponseBody, or ErrorText).
 */
public abstract class JallaTixReqMessage extends JallaTixMessage
{
  @Override
  public Runnable createMessageRunnable()
  {
    return new HttpRequestRunnable(this);
  }
}
