/*
 * Holds the company, business and client IDs shared by CRM create or edit data; each starts at -1
 * until a setter assigns it, and subclasses read the fields directly.
 */
package com.selnotec.main.objects.crm.createOrEdit;

import java.io.Serializable;

public class CRMCreateOrEditBaseData implements Serializable{
    int mCompanyID=-1;
    int mBusinessID=-1;
    int mClientID=-1;
    public void setCompanyID(int companyId){mCompanyID=companyId;}
    public int getCompanyID(){return mCompanyID;}

    public void setBusinessID(int businessID){mBusinessID=businessID;}
    public int getBusinessID(){return mBusinessID;}
    public void setClientID(int clientID){mClientID=clientID;}
    public int getClientID(){return mClientID;}
}
