/*
 * Loads units one at a time. A cache call tries only the top-priority unit. After each success or
 * failure, the walk moves to the next initial unit after it, wrapping round, until none is
 * initial. After a display, it reloads the shown unit only when exactly one unit is initial.
 */
package com.brilano.ad;

class AdmobCacheSyncUntilAllDoneStrategy extends AdmobCacheStrategy
{
	public AdmobCacheSyncUntilAllDoneStrategy (AdMobInterstitialViewManager admobInterstitialViewManager)
	{
        super (admobInterstitialViewManager);
	}
	
	@Override
	public void cache ()
	{
        // Only index 0 is tried. If that unit is not initial nothing starts, and an empty list is
        // only logged.
        int index = 0;
        m_admobInterstitialViewManager.visitDataItem(index, m_dataItemCacher);
	}
	
	@Override
	public void onAdFailedToDisplay (String admobUnitId)
	{

	}
	
	@Override
	public void onAdDisplayed (String admobUnitId)
	{
		if (getNumberOfAdmobUnitsInStateInitial() == 1)
			m_admobInterstitialViewManager.visitDataItem (admobUnitId, m_dataItemCacher);
	}
	
	@Override
	public void onCacheSucceeded (String admobUnitId)
	{
		int numberOfAdmobUnitsInStateInitial = getNumberOfAdmobUnitsInStateInitial();
		
		// This check skips the walk when no initial unit is left.
		if (numberOfAdmobUnitsInStateInitial > 0) {
			m_admobInterstitialViewManager.visitNextInitialDataItem(admobUnitId, m_dataItemCacher);
		}
	}
	
	@Override
	public void onCacheFailed (String admobUnitId)
	{
        // The failed unit is back in its initial state, so the search ends at the latest on it.
        m_admobInterstitialViewManager.visitNextInitialDataItem(admobUnitId, m_dataItemCacher);
	}
	
	private int getNumberOfAdmobUnitsInStateInitial ()
	{
		class 
            NumberOfAdmobUnitsInStateInitial
		  implements AdMobInterstitialViewManager.DataItemVisitor
		{
			private int m_value = 0;
			
			public int getValue ()
			{
				return m_value;
			}
			
			@Override
			public void visitDataItem (AdmobInterstitialViewItem item)
			{
				++m_value;
			}
		}
		
		// visitInitialData already filters, so the local visitor just counts calls. For example,
		// four units of which two are initial give 2.
		NumberOfAdmobUnitsInStateInitial numberOfAdmobUnitsInStateInitial = new NumberOfAdmobUnitsInStateInitial ();
		m_admobInterstitialViewManager.visitInitialData (numberOfAdmobUnitsInStateInitial);
		
		return numberOfAdmobUnitsInStateInitial.getValue ();
	}
}
