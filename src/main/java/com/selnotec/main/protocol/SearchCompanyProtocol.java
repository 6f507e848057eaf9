/*
 * Searches enterprises by keyword and posts the decoded list as an EnterpriseProcess message
 * through sendPm. sendQueryCompany stores the keyword on the shared instance and sends it as one
 * UTF-8 string. The reply is a skipped int, an unsigned-byte count and one fixed-layout record per
 * enterprise.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.processPM.EnterpriseProcess;

import java.util.ArrayList;
import java.util.List;

//请求查找企业协议
public class SearchCompanyProtocol extends BaseProtocol
{
    // 待检索关键字
    private String keyword = null;

    private int flags = 0;

    public SearchCompanyProtocol(CoService coService)
    {
        super(2104, coService);
    }

    public static void sendQueryCompany(CoService service, String str) {
        AppLogger.logFatal("debugTest", "YGD NsSearchCompanyList(sendNsQueryCompanyList) : str=" + str);
        SearchCompanyProtocol searchCompanyProtocol = (SearchCompanyProtocol) service.getProtocolHandler().getCCProtocol(2104);
        searchCompanyProtocol.setKeyword(str);
        searchCompanyProtocol.send();
    }

    private void setKeyword(String str) {
        this.keyword = str;
    }

    @Override
    public boolean onSend(WriteBuffer buffer)
    {
        // Sends the keyword from the latest sendQueryCompany call.
        buffer.writeUtf8String(keyword);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer)
    {
        // leading int is skipped
        buffer.readInt();
        // Read unsigned, so the count ranges from 0 to 255; a byte with the high bit set, such as
        // 200, stays 200 instead of turning negative.
        int len = buffer.readUnsignedByte();
        AppLogger.logFatal("debugTest", "YGD NsSearchCompanyList(onRespond) : len=" + len);
        List<SearchedEnterprise> list = new ArrayList<>();
        for(int i = 0 ; i <len ; i++)
        {
            // Record fields must be read in this exact order (int id, name, icon, state byte, int
            // admin id, admin name), or every later record is misaligned.
            SearchedEnterprise searchedEnterprise = new SearchedEnterprise();
            searchedEnterprise.setEnterpriseId(buffer.readInt());
            searchedEnterprise.setName(buffer.readUtf8String());
            searchedEnterprise.setIcon(buffer.readUtf8String());
            searchedEnterprise.setState(buffer.readByte());
            searchedEnterprise.setAdminId(buffer.readInt());
            searchedEnterprise.setAdminName(buffer.readUtf8String());
            list.add(searchedEnterprise);
            AppLogger.logFatal("debugTest", "YGD NsSearchCompanyList(onRespond) : id=" + searchedEnterprise.getEnterpriseId());
        }
        // Posted even for a count of 0, with an empty list.
        EnterpriseProcess process = EnterpriseProcess.ofSubCmd(0);
        process.setEnterprises(list);
        m_service.sendPm(process);
    }

}
