/*
 * A servlet that answers requests with one constant script block, written through a JSP page
 * writer so the same output comes back for every caller. _jspService first screens the HTTP
 * method, then builds a page context, writes the literal text, and always releases the context in
 * its finally block. A failure while writing either flushes or discards the buffered output and
 * then goes to the page context's exception handling. The emitted browser script defines helpers
 * on one shared DRAVANIX object: a modal loader guarded by a shared busy flag, a progress
 * indicator, a page-swap animation, a SecuPass prompt, reporting date helpers and a jQuery
 * autocomplete plugin.
 */
package org.apache.jsp.webui.templates.scripts;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Serves one fixed HTML fragment: a single script block that defines the DRAVANIX helpers for modal
 * pages, the progress indicator, the SecuPass prompt and reporting dates. The output never depends
 * on the request.
 */
public final class dravanix_002dbasic_002djs_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports,
                 org.apache.jasper.runtime.JspSourceDirectives {

  /**
   * One factory shared by all instances; it creates and releases the page context in each request
   * and supplies the application context behind the expression factory.
   */
  private static final jakarta.servlet.jsp.JspFactory _jspxFactory =
          jakarta.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Nothing in this class assigns this map, so getDependants returns null.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * The package names the runtime reports as imported for this page, kept in insertion order.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Capacity 4 is enough to hold the three entries added below.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(4);
    _jspx_imports_packages.add("jakarta.servlet");
    _jspx_imports_packages.add("jakarta.servlet.http");
    _jspx_imports_packages.add("jakarta.servlet.jsp");
    // No single-class imports are recorded, so getClassImports returns null.
    _jspx_imports_classes = null;
  }

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Returning false means unresolved expression-language identifiers are not treated as errors;
   * this page writes only literal text.
   */
  public boolean getErrorOnELNotFound() {
    return false;
  }

  /**
   * Both lazily built fields are volatile, so a thread that sees them non-null in the unlocked
   * check also sees the fully built object.
   */
  private volatile jakarta.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Double-checked locking: the first null test avoids taking the lock once the factory exists,
   * and the second test inside the lock keeps two racing threads from both building it.
   */
  public jakarta.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory, here resolving the instance manager
   * from this servlet's configuration on first use.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Both lifecycle hooks are empty; the page holds no resources needing setup or teardown.
   */
  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
      throws java.io.IOException, jakarta.servlet.ServletException {

    // Error dispatches skip the method screen, so an error page can still render when the failing
    // request used a method such as PUT.
    if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; the script is not written.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method besides GET, POST and HEAD gets 405 with the same Allow header, before any page
      // context is created.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // pageContext is final yet assigned inside try, so only _jspx_page_context, initialized to
    // null, can be read safely in catch and finally.
    final jakarta.servlet.jsp.PageContext pageContext;
    jakarta.servlet.jsp.JspWriter out = null;
    // The catch block restores out from this copy, so it works with the writer that was handed out
    // even if out changed in between.
    jakarta.servlet.jsp.JspWriter _jspx_out = null;
    jakarta.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The content type is set before the page context creates its writer, so the writer encodes
      // in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // No error page URL, a session is needed, a 102400-byte buffer and autoflush on; the buffer
      // is what lets the catch block discard output that has not yet been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 102400, true);
      _jspx_page_context = pageContext;
      // These results are not kept; the body below uses only out.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n");
      // Everything from here to the closing script tag is literal JavaScript run by the browser.
      out.write("<script>\n");
      // Because of var hoisting, DRAVANIX is declared before this test runs, so the test cannot throw
      // a ReferenceError. At global script scope the redeclaration keeps an existing DRAVANIX, so an
      // object defined earlier is extended rather than replaced.
      out.write("  if (DRAVANIX === undefined) {\n");
      out.write("    var DRAVANIX = {};\n");
      out.write("  }\n");
      out.write("\n");
      // Captures the jQuery function present when the script runs; reassigning the global $ later
      // does not change DRAVANIX.$.
      out.write("  DRAVANIX.$ = $;\n");
      out.write("\n");
      // Shared busy flag: loadModalPage sets it before its request and both of its callbacks clear
      // it.
      out.write("  DRAVANIX.loadingModalPage = false;\n");
      out.write("  DRAVANIX.baseUrl = \"\";\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * Load a page and display the content in a modal window. The sourceDiv refers\n");
      out.write("   * to where the desired content is on the page that is loaded. Content is loaded\n");
      out.write("   * using AJAX.\n");
      out.write("   */\n");
      // Flow: show the progress indicator, fetch url, then in the callback hide it, pick out
      // sourceDiv's inner HTML, open it with $.modal and clear the busy flag.
      out.write("  DRAVANIX.loadModalPage = function (url, sourceDiv, postAttributes) {\n");
      out.write("    function callback(result) {\n");
      out.write("      DRAVANIX.hideProgressIndicator();\n");
      // find searches only descendants of the parsed top-level nodes, so a sourceDiv that is
      // itself a top-level element of the response is not found.
      out.write("      var modalContent = $(result).find(sourceDiv).html();\n");
      // The whole response is used when sourceDiv matched nothing, so html() yields undefined, or
      // when it matched an element with empty markup.
      out.write("      if (typeof modalContent === \"undefined\" || modalContent.length === 0) {\n");
      out.write("        modalContent = result;\n");
      out.write("      }\n");
      out.write("\n");
      out.write("      $.modal(modalContent);\n");
      out.write("      DRAVANIX.loadingModalPage = false;\n");
      out.write("\n");
      // The selector covers the whole document, not just the new modal: each matching checkbox is
      // hidden, gets tgl classes, and is followed by a label pointing at it.
      out.write("      $('input[type=\"checkbox\"]:not(.no-bootstrap-switch)').each(function (index) {\n");
      out.write("        var id = $(this).attr('id');\n");
      // replaceAll with a string argument removes literal dots; an id of "opt.mail" gives
      // for=optmail.
      out.write("        var element = \"<label class=\\\"tgl-btn\\\" for=\" + id.replaceAll(\".\", \"\") + \"></label>\";\n");
      out.write("        $(this).after($(element));");
      out.write("\n");
      out.write("        $(this).addClass(\"tgl\");\n");
      out.write("        $(this).addClass(\"tgl-ios\");\n");
      out.write("        $(this).hide();\n");
      out.write("      });\n");
      out.write("\n");
      out.write("    }\n");
      out.write("\n");
      // cache false makes jQuery add a timestamp parameter to GET URLs, so every load goes to the
      // server.
      out.write("    var ajaxSettings = {\n");
      out.write("      url: url,\n");
      out.write("      success: callback,\n");
      out.write("      error: function () {\n");
      out.write("        DRAVANIX.loadingModalPage = false;\n");
      out.write("        DRAVANIX.hideProgressIndicator();\n");
      // apply passes on this and the jqXHR, status and error arguments unchanged.
      out.write("        DRAVANIX.util.connectionError.apply(this, arguments);\n");
      out.write("      },\n");
      out.write("      cache: false\n");
      out.write("    };\n");
      out.write("\n");
      // Calls made while a load is pending are dropped without a request. The flag is cleared in
      // the success and error callbacks.
      out.write("    if (!DRAVANIX.loadingModalPage) {\n");
      out.write("      DRAVANIX.loadingModalPage = true;\n");
      out.write("\n");
      out.write("      if (typeof sourceDiv === \"undefined\") {\n");
      out.write("        sourceDiv = \".tab-content\";\n");
      out.write("      }\n");
      out.write("\n");
      // Supplying postAttributes switches the request to POST with that data; otherwise jQuery's
      // default GET is used.
      out.write("      if (typeof postAttributes !== \"undefined\") {\n");
      out.write("        ajaxSettings.type = \"POST\";\n");
      out.write("        ajaxSettings.data = postAttributes;\n");
      out.write("      }\n");
      out.write("\n");
      // Shown before the request starts, so feedback appears at once; success and error both hide
      // it.
      out.write("      DRAVANIX.showProgressIndicator();\n");
      out.write("\n");
      out.write("      $.ajax(ajaxSettings);\n");
      out.write("    }\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * This places and shows the progress indicator on screen. The indicator\n");
      out.write("   * shows immediate feedback to the user that the page is being loaded.\n");
      out.write("   */\n");
      // Centers against the whole document, raised 40px: a 1000px-high document with a 60px
      // indicator gives top 1000/2 - 30 - 40 = 430px; a 1200px width with a 200px indicator gives
      // left 500px.
      out.write("  DRAVANIX.showProgressIndicator = function () {\n");
      out.write("    var docHeight = $(document).height();\n");
      out.write("    var docWidth = $(document).width();\n");
      out.write("    var progressIndicator = $(\"#modalProgressIndicator\");\n");
      out.write("    var width = progressIndicator.width();\n");
      out.write("    var height = progressIndicator.height();\n");
      out.write("    progressIndicator.css(\"top\", ((docHeight / 2) - (height / 2) - 40) + \"px\");\n");
      out.write("    progressIndicator.css(\"left\", ((docWidth / 2) - (width / 2)) + \"px\");\n");
      out.write("    progressIndicator.show();\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  DRAVANIX.hideProgressIndicator = function () {\n");
      out.write("    var progressIndicator = $(\"#modalProgressIndicator\");\n");
      out.write("    progressIndicator.hide();\n");
      out.write("  };\n");
      out.write("\n");
      // Unlike loadModalPage, this neither checks the busy flag nor shows the indicator; the
      // result is wrapped in jQuery because swapModalPage calls find on it.
      out.write("  DRAVANIX.loadAndSwapModalPage = function (url) {\n");
      out.write("    $.ajax({\n");
      out.write("      url: url,\n");
      out.write("      success: function (result) {\n");
      out.write("        DRAVANIX.swapModalPage($(result));\n");
      out.write("      },\n");
      out.write("      error: DRAVANIX.util.connectionError\n");
      out.write("    });\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * Replace the content of a modal page with something else. It takes a URL and\n");
      out.write("   * loads that content via AJAX.\n");
      out.write("   */\n");
      // Fills the body of the element with class activeModal in place, with no modal animation,
      // busy flag or cache setting, and hides the heading and controls that came with the new
      // content.
      out.write("  DRAVANIX.replaceModalContent = function (url, sourceDiv) {\n");
      out.write("    if (typeof sourceDiv === \"undefined\") {\n");
      out.write("      sourceDiv = \".tab-content\";\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    $.get(url, function (result) {\n");
      out.write("      var modalContent = $(result).find(sourceDiv).html();\n");
      out.write("      if (typeof modalContent === \"undefined\" || modalContent.length === 0) {\n");
      out.write("        modalContent = result;\n");
      out.write("      }\n");
      out.write("\n");
      out.write("      $(\".activeModal .modal-body\").html(modalContent);\n");
      out.write("      $(\".activeModal .modal-body .modalHeading\").hide();\n");
      out.write("      $(\".activeModal .modal-body .modalControls\").hide();\n");
      out.write("    });\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * Replaces one modal page with another. There must already be an active modal\n");
      out.write("   * page.\n");
      out.write("   */\n");
      // modalContent must be a jQuery object, since find is called on it; reverse true slides the
      // pages the other way.
      out.write("  DRAVANIX.swapModalPage = function (modalContent, reverse) {\n");
      out.write("    if (reverse === undefined) {\n");
      out.write("      reverse = false;\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    $(\".activeModal\").removeClass(\"dravanix-modal-draft\");\n");
      out.write("\n");
      // When .tab-content is present, the argument becomes that element's inner HTML string;
      // otherwise the jQuery object itself is inserted below.
      out.write("    if (modalContent.find(\".tab-content\").length > 0) {\n");
      out.write("      modalContent = modalContent.find(\".tab-content\").html();\n");
      out.write("    }\n");
      out.write("\n");
      // The template's markup is captured before the swap and written back right after swapPage
      // starts, so changes made inside #modalTemplate during the swap are undone.
      out.write("    var templateCopy = $(\"#modalTemplate\").clone();\n");
      out.write("\n");
      // swapPage is a hoisted function declaration, so calling it before its definition works.
      out.write("    swapPage();\n");
      out.write("\n");
      out.write("    $(\"#modalTemplate\").html(templateCopy.html());\n");
      out.write("\n");
      out.write("    function swapPage() {\n");
      // Pins the last dialog's center to mid-screen: a width of 600 gives margin-left -300px with
      // left 50%, so switching to absolute positioning keeps it in place.
      out.write("      var modal = $(\".modal-dialog:last\");\n");
      out.write("      modal.css(\"position\", \"relative\");\n");
      out.write("      var width = modal.width();\n");
      out.write("      modal.css(\"margin-left\", \"-\" + (width / 2) + \"px\");\n");
      out.write("      modal.css(\"left\", \"50%\");\n");
      out.write("      modal.css(\"position\", \"absolute\");\n");
      // The clone starts off-screen: left 120% (right) for a forward swap, -40% (left) for
      // reverse.
      out.write("      var modalClone = modal.clone();\n");
      out.write("\n");
      out.write("      if (reverse) {\n");
      out.write("        modalClone.css(\"left\", \"-40%\");\n");
      out.write("      } else {\n");
      out.write("        modalClone.css(\"left\", \"120%\");\n");
      out.write("      }\n");
      out.write("\n");
      out.write("      modalClone.addClass(\"swapModal\");\n");
      // append inserts into each element matched by .modal; the new body content goes into the
      // clone after it is in the page.
      out.write("      $(\".modal\").append(modalClone);\n");
      out.write("      modalClone.find(\".modal-body\").html(modalContent);\n");
      out.write("      $.modal.init(modalClone);\n");
      out.write("\n");
      // The old dialog slides out opposite to the clone: to 120% in reverse, to -20% forward; once
      // it is removed, shown.bs.modal is triggered on .modal so bound handlers run for the new
      // content.
      out.write("      if (reverse) {\n");
      out.write("        modal.animate({\n");
      out.write("          left: \"120%\"\n");
      out.write("        }, {\n");
      out.write("          complete: function () {\n");
      out.write("            modal.remove();\n");
      out.write("            $(\".modal\").trigger(\"shown.bs.modal\");\n");
      out.write("          }\n");
      out.write("        });\n");
      out.write("      } else {\n");
      out.write("        modal.animate({\n");
      out.write("          left: \"-20%\"\n");
      out.write("        }, {\n");
      out.write("          complete: function () {\n");
      out.write("            modal.remove();\n");
      out.write("            $(\".modal\").trigger(\"shown.bs.modal\");\n");
      out.write("          }\n");
      out.write("        });\n");
      out.write("      }\n");
      out.write("\n");
      // Runs together with the outgoing animation, both with jQuery's default 400ms duration,
      // ending centered at 50%.
      out.write("      modalClone.animate({\n");
      out.write("        left: \"50%\"\n");
      out.write("      });\n");
      out.write("\n");
      out.write("    }\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * Displays a welcome image with orientating arrows to the user. Helps acquaint\n");
      out.write("   * the user to keys features of the UI. The reference is where the arrows should\n");
      out.write("   * start from (The welcome message).\n");
      out.write("   */\n");
      // Puts three pointers out from reference, each with a message and a number passed on to
      // pointer, then greys out and disables the search field.
      out.write("  DRAVANIX.welcome = function (reference) {\n");
      out.write("    $(reference).pointer(\"#supportLink\", messages.welcome.support, 100);\n");
      out.write("    $(reference).pointer(\"#primaryActionButton\", messages.welcome.newDelivery,\n");
      out.write("      180, true);\n");
      out.write("    $(reference).pointer(\".searchInputWrapper\", messages.welcome.search, -90);\n");
      out.write("\n");
      out.write("    $(\"#searchinput\").css(\"background-color\", \"#efefef\").attr(\"disabled\",\n");
      out.write("      \"true\");\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * Returns device size category based on Bootstrap media queries.\n");
      out.write("   * http://getbootstrap.com/css/#responsive-utilities\n");
      out.write("   */\n");
      // Uses document width: 1000px gives "md", 768px gives "sm", 767px gives "xs".
      out.write("  DRAVANIX.getDeviceSizeCategory = function () {\n");
      out.write("    var docWidth = $(document).width();\n");
      out.write("\n");
      out.write("    var category;\n");
      out.write("\n");
      out.write("    if (docWidth >= 1200) {\n");
      out.write("      category = \"lg\";\n");
      out.write("    } else if (docWidth >= 992) {\n");
      out.write("      category = \"md\";\n");
      out.write("    } else if (docWidth >= 768) {\n");
      out.write("      category = \"sm\";\n");
      out.write("    } else {\n");
      out.write("      category = \"xs\";\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    return category;\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * NOTE: If you need to change this method also change the method in WebuiTools.java!\n");
      out.write("   */\n");
      // Returns true unconditionally, so the callback(false) branches in askForSecuPass and
      // validateSecuPass are never taken.
      out.write("  DRAVANIX.isE2ESupported = function () {\n");
      out.write("    return true;\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * NOTE: If you need to change this method also change the method in WebuiTools.java!\n");
      out.write("   */\n");
      out.write("  DRAVANIX.isMobileBrowser = function () {\n");
      // The module is required at call time, so a CommonJS-style require must exist on the page
      // whenever this runs; only the two named browsers count as mobile.
      out.write("    var BrowserUtility = require(\"dravanix-core/util/browser-utility\").default;\n");
      out.write("    var browser = BrowserUtility.detectBrowser();\n");
      out.write("\n");
      out.write("    if (browser === \"SafariMobile\") {\n");
      out.write("      return true;\n");
      out.write("    } else if (browser === \"ChromeAndroid\") {\n");
      out.write("      return true;\n");
      out.write("    } else {\n");
      out.write("      return false;\n");
      out.write("    }\n");
      out.write("  };\n");
      out.write("\n");
      // A stored non-empty password calls back true at once; an empty one opens a dialog. The key
      // is stored first, then checked by decrypting the private key; on failure it is reset to
      // empty so the next call prompts again.
      out.write("  DRAVANIX.askForSecuPass = function (callback) {\n");
      out.write("    if (!DRAVANIX.isE2ESupported()) {\n");
      out.write("      callback(false);\n");
      out.write("    } else if (DRAVANIX.client.get(\"encryptionPassword\") === \"\") {\n");
      out.write("      $.message({\n");
      out.write("        type: \"info\",\n");
      out.write("        title: messages.secupass.entry.title,\n");
      out.write("        content: \"<div class='form-group'>\" + messages.secupass.entry.message\n");
      out.write("        + \"</div><input placeholder='SecuPass' type='password' id='secuPassInput' style='' name='secuPassInput' class='form-control'/>\",\n");
      out.write("        afterInsert: function () {\n");
      out.write("          $(\"#secuPassInput\").trigger(\"focus\").on(\"keydown\", function (event) {\n");
      // Falls back to which when keyCode is 0 or missing; Enter (13) acts like clicking the
      // confirm button.
      out.write("            var keyCode = (event.keyCode ? event.keyCode : event.which);\n");
      out.write("            if (keyCode == 13) {\n");
      out.write("              $(\".messageButtonLeft\").trigger(\"click\");\n");
      out.write("            }\n");
      out.write("\n");
      out.write("          });\n");
      out.write("\n");
      // The placeholder is cleared while the field has focus and put back when focus leaves.
      out.write("          $(\"#secuPassInput\").on(\"focus\", function () {\n");
      out.write("            $(\"#secuPassInput\").removeAttr(\"placeholder\");\n");
      out.write("          });\n");
      out.write("          $(\"#secuPassInput\").on(\"focusout\", function () {\n");
      out.write("            $(\"#secuPassInput\").attr(\"placeholder\", \"SecuPass\");\n");
      out.write("          });\n");
      out.write("        },\n");
      out.write("        leftButton: {\n");
      out.write("          text: messages.secupass.entry.confirm,\n");
      out.write("          callback: function () {\n");
      out.write("            var secuPassInput = $(\"#secuPassInput\");\n");
      out.write("            secuPassInput.parent().removeClass(\"has-error\");\n");
      out.write("\n");
      out.write("            var secuPassKey = secuPassInput.val();\n");
      // An empty entry only marks the field with an error; nothing is stored and the callback is
      // not called.
      out.write("            if (secuPassKey === 'undefined' || secuPassKey.length === 0) {\n");
      out.write("              showErrorInElement(messages.secupass.key.wrong, '#secuPassInput');\n");
      out.write("            } else {\n");
      out.write("              // Set the secu pass key and check if it was correct\n");
      out.write("              DRAVANIX.client.set(\"encryptionPassword\", secuPassKey);\n");
      out.write("              // We check if it was correct through trying to decrypt the users private key\n");
      out.write("              DRAVANIX.client.getPrivateKey().then(function (pemFormattedPrivateKey) {\n");
      // The dialog is closed explicitly only after a successful key check; the button callback
      // itself returns false in both branches.
      out.write("                $.message.close(\".importantMessage\");\n");
      out.write("                $('.popover').remove();\n");
      out.write("                callback(true);\n");
      out.write("                reportSecupassEntered('success')\n");
      out.write("              }).catch(function (e) {\n");
      // Clearing the stored key keeps a wrong key from persisting, so the stored-key branch is not
      // reached afterwards.
      out.write("                DRAVANIX.client.set(\"encryptionPassword\", \"\");\n");
      out.write("                showErrorInElement(messages.secupass.key.wrong, '#secuPassInput');\n");
      out.write("                reportSecupassEntered('error');\n");
      out.write("              });\n");
      out.write("            }\n");
      out.write("            return false;\n");
      out.write("          }\n");
      out.write("        },\n");
      // Closing without confirming reports cancel and calls back false; here alone the callback is
      // tested for presence first.
      out.write("        closeCallback: function () {\n");
      out.write("          $('.popover').remove();\n");
      out.write("          if (callback) {\n");
      out.write("            callback(false);\n");
      out.write("          }\n");
      out.write("          reportSecupassEntered('cancel');\n");
      out.write("        },\n");
      out.write("        showCancel: true\n");
      out.write("      });\n");
      out.write("    } else {\n");
      out.write("      // SecuPass Key has already been set\n");
      out.write("      callback(true);\n");
      out.write("    }\n");
      out.write("  };\n");
      // Same key check as askForSecuPass, but it reads an #secuPassInput already on the page,
      // opens no dialog and reports nothing; with an empty or wrong key the callback is never
      // called.
      out.write("  DRAVANIX.validateSecuPass = function (callback) {\n");
      out.write("    if (!DRAVANIX.isE2ESupported()) {\n");
      out.write("      callback(false);\n");
      out.write("    } else if (DRAVANIX.client.get(\"encryptionPassword\") === \"\") {\n");
      out.write("      var secuPassInput = $(\"#secuPassInput\");\n");
      out.write("      secuPassInput.parent().removeClass(\"has-error\");\n");
      out.write("\n");
      out.write("      var secuPassKey = secuPassInput.val();\n");
      out.write("      if (secuPassKey === 'undefined' || secuPassKey.length === 0) {\n");
      out.write("        showErrorInElement(messages.secupass.key.wrong, '#secuPassInput');\n");
      out.write("      } else {\n");
      out.write("        // Set the secu pass key and check if it was correct\n");
      out.write("        DRAVANIX.client.set(\"encryptionPassword\", secuPassKey);\n");
      out.write("        // We check if it was correct through trying to decrypt the users private key\n");
      out.write("        DRAVANIX.client.getPrivateKey().then(function (pemFormattedPrivateKey) {\n");
      out.write("          $.message.close(\".importantMessage\");\n");
      out.write("          $('.popover').remove();\n");
      out.write("          callback(true);\n");
      out.write("        }).catch(function (e) {\n");
      out.write("          DRAVANIX.client.set(\"encryptionPassword\", \"\");\n");
      out.write("          showErrorInElement(messages.secupass.key.wrong, '#secuPassInput');\n");
      out.write("        });\n");
      out.write("      }\n");
      out.write("      return false;\n");
      out.write("\n");
      out.write("    } else {\n");
      out.write("      // SecuPass Key has already been set\n");
      out.write("      callback(true);\n");
      out.write("    }\n");
      out.write("  };\n");
      out.write("  DRAVANIX.ReportingUtil = {\n");
      // moment(date) makes a new moment, leaving the argument unchanged. Adding the offset makes
      // the returned seconds treat local wall time as UTC: 12:00 at +02:00 (10:00Z) plus 120
      // minutes is 12:00Z.
      out.write("    convertToUtcTime: function (date) {\n");
      out.write("      var date = moment(date);\n");
      out.write("      var offset = date.utcOffset();\n");
      out.write("      date = date.add(offset, 'minutes').utcOffset(0);\n");
      out.write("      return date.unix();\n");
      out.write("    },\n");
      // truncation "start" or "end" snaps the picker's date to that end of unit, e.g. "end" with
      // "day" gives 23:59:59.999 local; any other value keeps the date as picked.
      out.write("    getUtcTimeFromTimePicker: function (id, unit, truncation) {\n");
      out.write("      var date = $(id).data(\"DateTimePicker\").date();\n");
      out.write("      if (truncation === \"start\") {\n");
      out.write("        date = moment(date).startOf(unit);\n");
      out.write("      } else if (truncation === \"end\") {\n");
      out.write("        date = moment(date).endOf(unit);\n");
      out.write("      } else {\n");
      out.write("        date = moment(date);\n");
      out.write("      }\n");
      out.write("      return this.convertToUtcTime(date);\n");
      out.write("    },\n");
      out.write("    getDate: function (date, defaultFor) {\n");
      // The loose comparison makes both 0 and "0" mean no date, so a default is used; an unknown
      // defaultFor then throws.
      out.write("      if (date != 0) {\n");
      out.write("        return this._convertBackendDateToMomentUtc(date);\n");
      out.write("      } else if (defaultFor === \"start\") {\n");
      out.write("        return this._getDefaultStartDate();\n");
      out.write("      } else if (defaultFor === \"end\") {\n");
      out.write("        return this._getDefaultEndDate();\n");
      out.write("      } else {\n");
      out.write("        throw new Error(\"Default date for '\" + defaultFor + \"' unknown!\");\n");
      out.write("      }\n");
      out.write("    },\n");
      out.write("    _convertBackendDateToMomentUtc: function (backendDate) {\n");
      out.write("      return moment.utc(backendDate);\n");
      out.write("    },\n");
      // Thirty days ago at local midnight; the matching end default is the last millisecond of
      // today.
      out.write("    _getDefaultStartDate: function () {\n");
      out.write("      return moment().subtract(30, 'days').startOf('day');\n");
      out.write("    },\n");
      out.write("    _getDefaultEndDate: function () {\n");
      out.write("      return moment().endOf('day');\n");
      out.write("    },\n");
      // parentId is a jQuery selector, so it needs a leading "#" for an id.
      out.write("    appendHiddenInputElement: function(parentId, name, value) {\n");
      out.write("      var input = $(\"<input>\").attr(\"type\", \"hidden\").attr(\"name\", name).val(value);\n");
      out.write("      $(parentId).append($(input));\n");
      out.write("    },\n");
      out.write("    getSelectionFromDropDown: function(id) {\n");
      out.write("      return $(id).text().trim();\n");
      out.write("    }\n");
      out.write("  };\n");
      out.write("\n");
      out.write("  /**\n");
      out.write("   * Suggestions under a text field, as the report pages' user filter calls it: settings.input(text)\n");
      out.write("   * gives the search term, which goes to settings.url as \"query\"; settings.render(object, data)\n");
      out.write("   * fills one entry per found item; choosing an entry sets the field to\n");
      out.write("   * settings.output(entry's \"result\") and calls settings.result(entry), where given.\n");
      out.write("   */\n");
      // The suggestion list is created once, right after the field, when the plugin is applied;
      // pending holds the latest request.
      out.write("  $.fn.autocomplete = function (settings) {\n");
      out.write("    var input = this;\n");
      out.write("    var list = $(\"<ul class=\\\"dropdown-menu\\\"></ul>\").insertAfter(input);\n");
      out.write("    var pending = null;\n");
      out.write("\n");
      out.write("    input.on(\"input\", function () {\n");
      // settings.input must return a string, since trim is called on it.
      out.write("      var term = settings.input(input.val()).trim();\n");
      // Only the answer to the latest term is shown; an empty term closes the list.
      out.write("      if (pending !== null) {\n");
      // The aborted request has no error handler here, so it ends without effect on the list.
      out.write("        pending.abort();\n");
      out.write("      }\n");
      out.write("      if (term.length === 0) {\n");
      out.write("        list.hide();\n");
      out.write("        return;\n");
      out.write("      }\n");
      // The term goes out as the query parameter with cache busting, and a JSON array is expected
      // back.
      out.write("      pending = $.ajax({\n");
      out.write("        url: settings.url,\n");
      out.write("        data: {query: term},\n");
      out.write("        dataType: \"json\",\n");
      out.write("        cache: false,\n");
      out.write("        success: function (items) {\n");
      // Each answer replaces the previous entries.
      out.write("          list.empty();\n");
      out.write("          $.each(items, function (index, data) {\n");
      // render must set a result attribute on the link, because choosing an entry passes that
      // attribute to settings.output.
      out.write("            var object = $(\"<a href=\\\"#\\\"></a>\");\n");
      out.write("            settings.render(object, data);\n");
      // mousedown, not click: the field keeps its focus, and its blur does not close the list first.
      out.write("            object.on(\"mousedown\", function (event) {\n");
      out.write("              event.preventDefault();\n");
      out.write("              input.val(settings.output(object.attr(\"result\")));\n");
      out.write("              if (settings.result) {\n");
      out.write("                settings.result(object);\n");
      out.write("              }\n");
      out.write("              list.hide();\n");
      out.write("            });\n");
      out.write("            list.append($(\"<li></li>\").append(object));\n");
      out.write("          });\n");
      // The list opens right under the field, whatever the markup around it.
      out.write("          list.css({top: input.position().top + input.outerHeight(), left: input.position().left});\n");
      // An empty array hides the list; any entries show it.
      out.write("          list.toggle(items.length > 0);\n");
      out.write("        }\n");
      out.write("      });\n");
      out.write("    });\n");
      out.write("\n");
      // Leaving the field closes the list; the mousedown handler above keeps a choice from
      // triggering this first.
      out.write("    input.on(\"blur\", function () {\n");
      out.write("      list.hide();\n");
      out.write("    });\n");
      // Returns the jQuery object so calls can be chained.
      out.write("    return this;\n");
      out.write("  };\n");
      out.write("</script>\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly, with no flush or error handling.
      if (!(t instanceof jakarta.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // A buffer size of 0 means output was unbuffered and nothing can be undone; otherwise,
        // committed output is flushed and uncommitted output is discarded.
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // If the page context exists, the throwable goes to its handler; otherwise it is wrapped
        // in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early OPTIONS and 405 returns, which leave
      // _jspx_page_context null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
