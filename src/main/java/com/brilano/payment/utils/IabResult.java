package com.brilano.payment.utils;

/**
 * The outcome of a billing operation: response 0 is success; IabHelper's own codes are negative.
 */
public class IabResult
{
    protected int m_response;
    protected String m_message;

    public IabResult(int response, String message)
    {
        m_response = response;
        m_message = message;
    }

    public int getResponse() { return m_response; }
    public String getMessage() { return m_message; }
    /**
     * Only 0 is success. Store codes and negative helper codes alike are failures.
     */
    public boolean isSuccess() { return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    public String toString()
    {
        return "IabResult: " + m_message + " (response " + m_response + ")";
    }
}
