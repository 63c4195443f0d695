/*
 * Shows a user service agreement in a screen built around a WebView. initView sets the header and
 * back button, configures a WebView and loads HTML that getContent assembles from the string
 * constants below. getContent emits the centered title, the indented intro, then each heading
 * followed by its body. The helper methods addTitle, addContentTitle and addContent wrap each
 * piece in a styled paragraph. The result is passed through HtmlUtils.getHtml before loading.
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HtmlUtils;
import cn.selrilor.common.utils.RP;

public class UserAgreementFragment extends HucnFragment{
	public static final String TAG=UserAgreementFragment.class.getName();
	
	/**
	 * Shown as the centered heading inside the page. The screen's header title comes from a string
	 * resource instead (see initView).
	 */
	public final String TITLE="星途用户服务条款";
	public final String FIRST_CONTENT="请务必认真阅读和理解本《用户服务协议》（以下简称《协议》）中规定的所有权利和限制。除非您接受本《协议》条款，否则您无权注册、登录或使用本协议所涉及的相关服务。您一旦注册、登录、使用或以任何方式使用本《协议》所涉及的相关服务的行为将视为对本《协议》的接受，即表示您同意接受本《协议》各项条款的约束。如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。 本《协议》是用户与星途互娱股份公司（下称星途“星途互娱”）之间的法律协议。";
	/**
	 * Section headings, paired with CONTENT by index. CONTENT needs at least this many entries, or
	 * getContent throws ArrayIndexOutOfBoundsException.
	 */
	public final String[] TITLE_CONTENT=new String[]{
	"1. 服务内容 ",
	"2. 用户使用规则 ",
	"3. 服务变更、中断或终止 ",
	"4. 知识产权 ",
	"5. 隐私保护 ",
	"6. 免责声明 ",
	"7. 法律及争议解决 ",
	"8. 其他条款 ",
	};
	
	/**
	 * Each body already holds inline HTML such as break tags and anchor links. It is appended
	 * without escaping, so that markup renders in the WebView.
	 */
	public final String [] CONTENT=new String[]{
	"1.1 星途互娱为星途网站（网址：<a href=\"http://www.xingtu.example\">www.xingtu.example</a>，以下简称 “星途网站”）的所有者及经营者，完全按照其发布的服务条款和操作规则提供基于互联网以及移动互联网的相关服务（以下简称“网络服务”）。星途网站网络服务的具体内容由星途互娱根据实际情况提供，包括但不限于星途论坛、星途游戏充值、星途游戏客户服务等。</br>1.2 您一旦注册成功成为用户，您将得到一个密码和账号，您需要对自己在账户中的所有活动和事件负全责。如果由于您的过失导致您的账号和密码脱离您的控制，则由此导致的针对您、星途或任何第三方造成的损害，您将承担全部责任。</br>1.3 用户理解并接受，星途仅提供相关的网络服务，除此之外与相关网络服务有关的设备（如个人电脑、手机、及其他与接入互联网或移动互联网有关的装置）及所需的费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费）均应由用户自行负担。 ",
	"2.1 用户不应将其账号、密码转让、出借或以任何脱离用户控制的形式交由他人使用。如用户发现其账号遭他人非法使用，应立即通知星途。因黑客行为或用户的保管疏忽导致账号、密码遭他人非法使用，星途不承担任何责任。</br>2.2 用户应当为自身注册账户下的一切行为负责，因用户行为而导致的用户自身或其他任何第三方的任何损失或损害，星途不承担责任。</br>2.3 用户理解并接受星途网站提供的服务中可能包括广告，同意在使用网络服务的过程中显示星途和第三方供应商、合作伙伴提供的广告。</br>2.4如游戏内出现漏洞的话，我们有权利对游戏的数据进行修改，若玩家利用漏洞来获得相关的利益，我们有权利按照事情大小对帐号进行处理</br>2.4 用户在使用星途网络服务过程中，必须遵循以下原则：</br>2.4.1 遵守中国有关的法律和法规；</br>2.4.2 遵守所有与网络服务有关的网络协议、规定和程序；</br>2.4.3 不得为任何非法目的而使用网络服务系统；</br>2.4.4 不得利用星途网络服务系统进行任何可能对互联网或移动网正常运转造成不利影响的行为；</br>2.4.5 不得利用星途提供的网络服务上传、展示或传播任何虚假的、骚扰性的、中伤他人的、辱骂性的、恐吓性的、庸俗淫秽的或其他任何非法的信息资料；</br>2.4.6 不得侵犯星途和其他任何第三方的专利权、著作权、商标权、名誉权或其他任何合法权益；</br>2.4.7 不得利用星途网络服务系统进行任何不利于星途的行为；</br>2.4.8 如发现任何非法使用用户账号或账号出现安全漏洞的情况，应立即通告星途。</br>2.5 如用户在使用网络服务时违反任何上述规定，星途或其授权的人有权要求用户改正或直接采取一切必要的措施（包括但不限于更改或删除用户收藏的内容等、暂停或终止用户使用网络服务的权利）以减轻用户不当行为造成的影响。</br> ",
	"3.1 鉴于网络服务的特殊性，用户同意星途有权根据业务发展情况随时变更、中断或终止部分或全部的网络服务而无需通知用户，也无需对任何用户或任何第三方承担任何责任；</br>3.2 用户理解，星途需要定期或不定期地对提供网络服务的平台（如互联网网站、移动网络等）或相关的设备进行检修或者维护，如因此类情况而造成网络服务在合理时间内的中断，星途无需为此承担任何责任，但星途应尽可能事先进行通告。 </br>3.3 如发生下列任何一种情形，星途有权随时中断或终止向用户提供本《协议》项下的网络服务（包括收费网络服务）而无需对用户或任何第三方承担任何责任：</br>3.3.1 用户提供的个人资料不真实；</br>3.3.2 用户违反本《协议》中规定的使用规则。",
	"4.1 星途为提供网络服务而使用的任何软件（包括但不限于软件中所含的任何图像、照片、动画、录像、录音、音乐、文字和附加程序、随附的帮助材料）的一切权利均属于该软件的著作权人，未经该软件的著作权人许可，用户不得对该软件进行反向工程（reverse engineer）、反向编译（decompile）或反汇编（disassemble）。",
	"5.1 保护用户隐私是星途的一项基本政策，星途保证不对外公开或向第三方提供单个用户的注册资料及用户在使用网络服务时存储在星途的非公开内容，但下列情况除外：</br>5.1.1 事先获得用户的明确授权；</br>5.1.2 根据有关的法律法规要求；</br>5.1.3 按照相关政府主管部门的要求；</br>5.1.4 为维护社会公众的利益；</br>5.1.5 为维护星途的合法权益。</br>5.2 星途可能会与第三方合作向用户提供相关的网络服务，在此情况下，如该第三方同意承担与星途同等的保护用户隐私的责任，则星途有权将用户的注册资料等提供给该第三方。 </br>5.3 在不透露单个用户隐私资料的前提下，星途有权对整个用户数据库进行分析并对用户数据库进行商业上的利用。</br>5.4 星途制定了以下四项隐私权保护原则，指导我们如何来处理产品中涉及到用户隐私权和用户信息等方面的问题：</br>（1） 利用我们收集的信息为用户提供有价值的产品和服务。</br>（2） 开发符合隐私权标准和隐私权惯例的产品。</br>（3） 将个人信息的收集透明化，并由权威第三方监督。</br>（4） 尽最大的努力保护我们掌握的信息。 ",
	"6.1 星途不担保网络服务一定能满足用户的要求，也不担保网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作担保。</br>6.2 星途不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时，对于该等外部链接指向的不由星途实际控制的任何网页上的内容，星途不承担任何责任。</br>6.3 对于因电信系统或互联网网络故障、计算机故障或病毒、信息损坏或丢失、计算机系统问题或其它任何不可抗力原因而产生损失，星途不承担任何责任，但将尽力减少因此而给用户造成的损失和影响。",
	"7.1 本协议适用中华人民共和国法律。</br>7.2 因本协议引起的或与本协议有关的任何争议，各方应友好协商解决；协商不成的，任何一方均可将有关争议提交至北京仲裁委员会并按照其届时有效的仲裁规则仲裁；仲裁裁决是终局的，对各方均有约束力。 ",
	"8.1 如果本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，或违反任何适用的法律，则该条款被视为删除，但本协议的其余条款仍应有效并且有约束力。</br>8.2 星途有权随时根据有关法律、法规的变化以及公司经营状况和经营策略的调整等修改本协议，而无需另行单独通知用户。修改后的协议会在星途网站（<a href=\"http://www.xingtu.example\">www.xingtu.example</a>）上公布。用户可随时通过星途网站浏览最新服务协议条款。当发生有关争议时，以最新的协议文本为准。如果不同意星途对本协议相关条款所做的修改，用户有权停止使用网络服务。如果用户继续使用网络服务，则视为用户接受星途对本协议相关条款所做的修改。</br>8.3 星途在法律允许最大范围对本协议拥有解释权与修改权。 "
	};
	/**
	 * Silences the lint warning raised by the setJavaScriptEnabled(true) call below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected  View initView(){
		
		
		setTitle(getString(RP.string(context, "hucn_user_agreement_title")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"),
				goBack);
		 
		
		// The WebView is built in code with the fragment's context and returned as this screen's
		// entire content view.
		WebView tvContent = new WebView(context);
		tvContent.setHorizontalScrollBarEnabled(false);//隐藏水平滚动条
		tvContent.setVerticalScrollBarEnabled(true);//显示垂直滚动条
		tvContent.getSettings().setBuiltInZoomControls(false);//不显示缩放控件
		
		// SINGLE_COLUMN fits the text to the screen width. Together with the disabled horizontal
		// scrollbar, long paragraphs wrap instead of scrolling sideways.
		tvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自动适屏
		
		tvContent.setFocusable(false);//不获取焦点
		
		tvContent.getSettings().setJavaScriptEnabled(true);//启用JavaScript

		
	
		// A null base URL leaves relative links unresolved; the links in CONTENT are absolute. The
		// utf-8 encoding argument keeps the Chinese text readable.
		tvContent.loadDataWithBaseURL(null, HtmlUtils.getHtml(getContent()), "text/html", "utf-8", null);
		return tvContent;
	}
	/**
	 * Builds the page as a sequence of paragraphs. With eight headings this gives 1 title + 1
	 * intro + 8 × (heading + body) = 18 paragraphs.
	 */
	private String getContent(){
		
		StringBuilder sb=new StringBuilder();
		sb.append(addTitle(TITLE));
		// Only the intro passes true, so only it gets the two-space indent.
		sb.append(addContent(FIRST_CONTENT,true));
		
		// The loop length follows TITLE_CONTENT, so any extra CONTENT entries are silently
		// skipped.
		for(int i=0;i<TITLE_CONTENT.length;i++){
			sb.append(addContentTitle(TITLE_CONTENT[i]));
			sb.append(addContent(CONTENT[i],false));
		}
		
		return sb.toString();
	}
	/**
	 * The title is concatenated raw, so any HTML in it is interpreted rather than displayed.
	 */
	private String addTitle(String title){
		return "<p align=\"center\"><font  size=\"4\" color=\"#777777\">"+title+"</font></p>";
	}
	private String addContentTitle(String contentTitle){
		return "<p ><font style=\"line-height:1.5\" size=\"3\" color=\"#363636\"><b>"+contentTitle+"</b></font></p>";
	}
	/**
	 * When isAddSpc is true, two non-breaking spaces are added before the text. Plain spaces would
	 * collapse in HTML, so they would not produce the indent.
	 */
	private String addContent(String content,boolean isAddSpc){
		StringBuilder sb=new StringBuilder();
		sb.append("<p ><font size=\"2.5\" color=\"#777777\" style=\"line-height:1.5\">");
		if(isAddSpc){
			sb.append("&nbsp;&nbsp;");
		}
		sb.append(content);
		sb.append("</font></p>");
		return sb.toString();
	}

	

}
