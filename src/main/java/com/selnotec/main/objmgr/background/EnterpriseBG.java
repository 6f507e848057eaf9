package com.selnotec.main.objmgr.background;

import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.protocol.AddStaffProtocol;
import com.selnotec.main.protocol.ApplyJoinCompanyProtocol;
import com.selnotec.main.protocol.CancelEnterpriseProtocol;
import com.selnotec.main.protocol.CompanyInfoProtocol2;
import com.selnotec.main.protocol.CompanyVerifyProtocol;
import com.selnotec.main.protocol.CreateEnterpriseProtocol;
import com.selnotec.main.protocol.FilterWordProtocol;
import com.selnotec.main.protocol.GetInviteStatusProtocol;
import com.selnotec.main.protocol.GetJobListProtocol;
import com.selnotec.main.protocol.GetRecordListProtocol;
import com.selnotec.main.protocol.GetVerifyDismissEnterpriseProtocol;
import com.selnotec.main.protocol.IdListQuery;
import com.selnotec.main.protocol.InviteStatusProtocol;
import com.selnotec.main.protocol.LeaveEnterpriseProtocol;
import com.selnotec.main.protocol.NsStaffInviteProtocol;
import com.selnotec.main.protocol.SearchCompanyProtocol;

/**
 * The screens' enterprise requests (message 41) and staff requests (message 31): each goes to the
 * node server through its protocol, whose reply comes back to the screens under the same message
 * and sub-command.
 */
public class EnterpriseBG extends BackgroundBase {

    public EnterpriseBG(CoService service) {
        super(service);
    }

    @Override
    public void clean() {
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(41, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                onEnterpriseRequest(EnterpriseProcess.fromBundle(msg.getData()));
            }
        });
        m_service.registerHandler(31, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                onStaffRequest(StaffManageMessage.fromBundle(msg.getData()));
            }
        });
    }

    private void onEnterpriseRequest(EnterpriseProcess pm) {
        switch (pm.getSubCMD()) {
            case 0: // search enterprises by name or number
                SearchCompanyProtocol.sendQueryCompany(m_service, pm.getSearchStr());
                break;
            case 1: // apply to join, with the applicant's message
                ApplyJoinCompanyProtocol.sendApplyJoin(m_service, pm.getRegion(), pm.getSource());
                break;
            case 2: // cancel a pending application
                CancelEnterpriseProtocol.cancelEnterprise(m_service, pm.getRegion());
                break;
            case 3: // quit, or dismiss with the verification code
                LeaveEnterpriseProtocol.sendNsLeaveEnterprise(m_service, pm.getRegion(), pm.getExtra() == null ? "" : pm.getExtra());
                break;
            case 4: // the enterprises the user has applied to, not reviewed yet
                IdListQuery.sendQuery(m_service);
                break;
            case 5: // create an enterprise of the user's own
                CreateEnterpriseProtocol.sendCreate(m_service, pm.getTitle());
                break;
            case 7: // the enterprise's own information
                CompanyInfoProtocol2.requestCompanyInfo(m_service, pm.getRegion());
                break;
            case 15: // the verification code for dismissing
                GetVerifyDismissEnterpriseProtocol.requestVerifyDismiss();
                break;
            case 16: // apply for the enterprise's verification
                CompanyVerifyProtocol.requestVerify(pm.getRegion(), pm.getTitle(), pm.getMode());
                break;
            default:
                AppLogger.logInfo("EnterpriseBG, enterprise request " + pm.getSubCMD());
                break;
        }
    }

    private void onStaffRequest(StaffManageMessage pm) {
        switch (pm.getSubCMD()) {
            case 0: // staff typed in by hand, added to the enterprise
                AddStaffProtocol.sendAddStaff(m_service, pm);
                break;
            case 3: // staff not activated yet
                GetRecordListProtocol.requestWithValue(m_service, pm.getCompanyId(0));
                break;
            case 7: // the invitation link and QR code of an enterprise
                NsStaffInviteProtocol.sendInvite(m_service, pm.getCompanyId(0), 2);
                break;
            case 8: // a page of applications to join, older than the given one
                GetInviteStatusProtocol.sendQuery(m_service, (byte) pm.getStatusType(), pm.getCompanyId(0),
                        pm.getApplyId(0), pm.getApplyTime(0), pm.getStaffSize());
                break;
            case 9: // admit or reject an application
                InviteStatusProtocol.sendInviteStatus(m_service, pm.getCompanyId(0), pm.getApplyId(0), pm.getStaffStatus(0));
                break;
            case 10: // the jobs of an enterprise
                GetJobListProtocol.sendRequest(m_service, pm.getCompanyId(0));
                break;
            case 19: // names checked against the filter words before staff are added
                FilterWordProtocol.sendFilterWords(pm.getFilterType(),
                        pm.getFilterWords() != null ? pm.getFilterWords() : pm.getWords());
                break;
            default:
                AppLogger.logInfo("EnterpriseBG, staff request " + pm.getSubCMD());
                break;
        }
    }
}
