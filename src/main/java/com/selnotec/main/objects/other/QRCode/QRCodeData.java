/*
 * Turns a scanned QR string into a typed QRCodeData. On first use, parse builds a QRCodeAnalysis
 * that joins every rule regex with "|" into one case-insensitive pattern. It scans the input for
 * fragments matching that pattern and hands each fragment to the rules in turn; the first non-null
 * result wins and gets the whole input stored as its url. The type codes are: 0 for a clientlogin
 * token, 1 for an AuthLogin token, 2 for a single code, 3 for a group id, 4 for a company id, 5
 * for a qrid/title pair, and 6 for the getActiveCellphone marker. The static builders produce the
 * single and group links that URL_PATTERN accepts back.
 */
package com.selnotec.main.objects.other.QRCode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：处理二维码数据
 * 功能详细描述：处理二维码数据
 */
public class QRCodeData
{
	/**
	 * Group 1 is the host alternation, group 2 is "single" or "group", and group 3 is 1 to 9
	 * digits; nine digits at most (999,999,999) always fits in an int, so "/group/123" yields type
	 * 3 with id 123.
	 */
	private static final String URL_PATTERN = String.format("https?://(chatapp?\\.example|chatapp?-global\\.example|cloud\\.vendor\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/(%s|%s)/(\\d{1,9})", "single", "group");
	/**
	 * Built once by initRules and reused by every later parse call.
	 */
	private static QRCodeAnalysis analysis;
	private String title;
	private String qrId;

	private String token, singleCode;
	/**
	 * id stays -1 for types that carry no number; the handler treats any id below 0 as invalid.
	 */
	private int type, id = -1;
	private String url;

	private QRCodeData(int type)
	{
		this.type = type;
	}

	private QRCodeData(int type, int id)
	{
		this.type = type;
		this.id = id;
	}

	private QRCodeData(int type, String token)
	{
		this.type = type;
		this.token = token;
	}

	public static QRCodeData parse(String url)
	{
		// Must run before analysis is read, because analysis is null until the first parse.
		initRules();
		return analysis.analyse(url);
	}

	public int getType()
	{
		return type;
	}

	public String getToken()
	{
		return token;
	}

	public int getId()
	{
		return id;
	}

	public String getSingleCode()
	{
		return singleCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private void setSingleCode(String singleCode)
	{
		this.singleCode = singleCode;
	}

	private static void initRules()
	{
		if (analysis != null)
			return;
		analysis = new QRCodeRuleBuilder().addRule(

				new QRCodeRule("https?://(chatapp?\\.example|chatapp?-global\\.example|cloud\\.vendor\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/clientlogin/(\\w{1,64})")
				{
					@Override
					QRCodeData handleMatch(Matcher matcher)
					{
						// Group 1 is the host, so the token is always in group 2.
						if (matcher.groupCount() < 2)
							return null;
						return new QRCodeData(0, matcher.group(2));
					}
				}).addRule(
				new QRCodeRule("https?://(chatapp?\\.example|chatapp?-global\\.example|cloud\\.vendor\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/api/function\\.html\\?act=AuthLogin&token=(\\w{1,64})")
				{
					@Override
					QRCodeData handleMatch(Matcher matcher)
					{
						if (matcher.groupCount() < 2)
							return null;
						return new QRCodeData(1, matcher.group(2));
					}
				}).addRule(
				new QRCodeRule(URL_PATTERN)
				{
					@Override
					QRCodeData handleMatch(Matcher matcher)
					{
						if (matcher.groupCount() < 3)
							return null;
						String t = matcher.group(2);
						String arg = matcher.group(3);
						QRCodeData data;
						// The combined pattern is case-insensitive, so "Single" or "GROUP" reach
						// this branch too.
						if (t.equalsIgnoreCase("single"))
						{
							data = new QRCodeData(2);
							data.setSingleCode(arg);
						}
						else if (t.equalsIgnoreCase("group"))
							data = new QRCodeData(3, CommonUtils.parseIntOr(arg, -1));
						else
							data = null;
						return data;
					}
				}).addRule(
				new QRCodeRule("https?://(chatapp?\\.example|chatapp?-global\\.example|cloud\\.vendor\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/invite\\.html\\S+company_id=(\\d{1,9})")
				{
					@Override
					QRCodeData handleMatch(Matcher matcher)
					{
						if (matcher.groupCount() < 2)
							return null;
						return new QRCodeData(4, CommonUtils.parseIntOr(matcher.group(2), -1));
					}
				}).addRule(
				new QRCodeRule("https?://(login\\.chatapp\\.example|login\\-im\\.partner\\.example|203\\.0\\.113\\.87:9001|10\\.161\\.40\\.60:9001)/qrlogin\\?qrid=(\\w{1,64})&title=(\\w{1,64})")
				{
					@Nullable
					@Override
					QRCodeData handleMatch(Matcher matcher)
					{
						AppLogger.logFatal("debugTest", "QRCodeData,realAnalyse, " + matcher.groupCount());
						if (matcher.groupCount() < 3)
							return null;
						// Type 5 fills qrId and title directly instead of going through a
						// constructor, since no constructor takes two strings.
						QRCodeData data = new QRCodeData(5);
						data.qrId = matcher.group(2);
						data.title = matcher.group(3);
						AppLogger.logFatal("debugTest", "QRCodeData,realAnalyse, " + data.qrId + " , " + data.title);
						return data;
					}
				}).addRule(
				new QRCodeRule("act=getActiveCellphone{1,64}")
				{
					@Nullable
					@Override
					QRCodeData handleMatch(Matcher matcher)
					{
						AppLogger.logTrace("asmith", "QRCodeData:realAnalyse:283: test= " + matcher.groupCount());
						return new QRCodeData(6);
					}
				}
		).build();
	}

	public static String buildGroupUrl(int flockId)
	{
		return "https://chatapp.example/group/" + flockId;
	}

	public static String buildSingleUrl(String code)
	{
		return "https://chatapp.example/single/" + code;
	}

	private static class QRCodeAnalysis
	{
		/**
		 * Union of all rule regexes; it only locates candidate fragments, and its own group
		 * numbers are never read.
		 */
		private final Pattern pattern;
		private final List<QRCodeRule> rules;

		private QRCodeAnalysis(String urlPatterns, List<QRCodeRule> rules)
		{
			pattern = Pattern.compile(urlPatterns, Pattern.CASE_INSENSITIVE);
			this.rules = rules;
		}

		@Nullable
		private QRCodeData analyse(String url)
		{
			AppLogger.logVerbose("jdoe QRCodeAnalysis analyse  url=" + url);
			// 先用合并后的正则找出片段，再交给各条规则逐一解析
			Matcher m = pattern.matcher(url);
			// A fragment that every rule rejects does not stop the search; the loop moves on to
			// the next fragment and returns null only after the input is exhausted.
			while (m.find())
			{
				// Taking the whole match and re-matching it with the rule's own pattern restores
				// that rule's group numbering, which the union pattern shifts.
				String tmp = m.group();
				AppLogger.logVerbose("jdoe QRCodeAnalysis analyse  tmp=" + tmp);
				// Rules are tried in the order rules.values() yields them, so an earlier rule that
				// returns non-null hides later ones for the same fragment.
				for (QRCodeRule r : this.rules)
				{
					QRCodeData data = r.analyse(tmp);
					if (data != null) {
						data.setUrl(url);
						return data;
					}
				}
			}
			return null;
		}
	}

	public static class QRCodeRuleBuilder
	{
		final HashList<String, QRCodeRule> rules = new HashList<>();

		QRCodeRuleBuilder addRule(@NonNull QRCodeRule rule)
		{
			// Each rule is keyed by its regex string, and build joins those keys into the union
			// pattern.
			rules.putLast(rule.regex, rule);
			return this;
		}

		QRCodeAnalysis build()
		{
			return new QRCodeAnalysis(TextUtils.join("|", rules.keys()), rules.values());
		}
	}

	abstract static class QRCodeRule
	{
		Pattern compiled;
		final String regex;

		QRCodeRule(String regex)
		{
			this.regex = regex;
		}

		@Nullable
		QRCodeData analyse(String tmp)
		{
			// Compiled lazily and cached on the rule; it uses the same case-insensitive flag as
			// the union pattern, so a fragment found by the union is not missed here over case.
			if (this.compiled == null)
				this.compiled = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = this.compiled.matcher(tmp);
			// find rather than matches, so the rule's pattern only has to occur inside the
			// fragment.
			if (!m.find())
				return null;
			return handleMatch(m);
		}

		@Nullable
		abstract QRCodeData handleMatch(Matcher matcher);
	}

	public String getTitle()
	{
		return title;
	}

	public String getQrId()
	{
		return qrId;
	}
}
