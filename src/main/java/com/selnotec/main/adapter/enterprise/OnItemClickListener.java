package com.selnotec.main.adapter.enterprise;

/**
 * Listener for the operate button of an enterprise item
 */
public interface OnItemClickListener
{
  /**
   * Receives the value the adapter passes: the day number in EnterpriseAdapter and the day id in
   * ManagedEnterpriseAdapter.
   */
  void onItemClick( int enterpriseId );
}
