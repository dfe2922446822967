<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  Turns the hint icons of a form (elements with class "tooltipInsert", their text in the title attribute) into
  Bootstrap tooltips. Parameters: showIconOnlyOnHover (the icon shows when the pointer is over its form group),
  html, placement, animation and container (the Bootstrap tooltip options). Without Bootstrap the title stays the
  browser's own tooltip.
--%>
<script type="text/javascript">
  (function () {
    var options = {
      html: "<esapi:encodeForJavaScript>${param.html}</esapi:encodeForJavaScript>" === "true",
      placement: "<esapi:encodeForJavaScript>${empty param.placement ? 'auto' : param.placement}</esapi:encodeForJavaScript>",
      animation: "<esapi:encodeForJavaScript>${param.animation}</esapi:encodeForJavaScript>" !== "false",
      container: "<esapi:encodeForJavaScript>${empty param.container ? 'body' : param.container}</esapi:encodeForJavaScript>"
    };
    var iconOnlyOnHover = "<esapi:encodeForJavaScript>${param.showIconOnlyOnHover}</esapi:encodeForJavaScript>" === "true";
    document.addEventListener("DOMContentLoaded", function () {
      var icons = document.querySelectorAll(".tooltipInsert");
      for (var i = 0; i < icons.length; i++) {
        var icon = icons[i];
        if (window.jQuery && jQuery.fn.tooltip) {
          jQuery(icon).tooltip(options);
        }
        if (iconOnlyOnHover) {
          icon.style.visibility = "hidden";
          var group = icon.closest(".form-group") || icon.parentNode;
          group.addEventListener("mouseenter", function () { this.style.visibility = "visible"; }.bind(icon));
          group.addEventListener("mouseleave", function () { this.style.visibility = "hidden"; }.bind(icon));
        }
      }
    });
  })();
</script>
