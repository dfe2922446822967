/*
 * Validates an HTML hex colour string and wraps it; the only way in is from, which returns either
 * validation errors or the wrapped value.
 */
package com.dravanix.notification.domain.template.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.Value;

@Value
public class HtmlColorCode {

            @NonNull String colorCode;
    private HtmlColorCode(@NonNull final String colorCode) {
        this.colorCode = colorCode;
    }

    public static Either<ArgumentRelatedValidationErrors, HtmlColorCode> from(final String colorCode) {
        // Accepts '#' plus exactly six or three hex digits in either case: '#1a2B3c' and '#FFF'
        // pass, '#abcd' and 'fff' do not.
        Pattern p = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
        Matcher m = p.matcher(colorCode);
        if(!m.matches()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(TemplateArgumentNameCode.COLOR_CODE, ValidationErrorCode.COULD_NOT_BE_PARSED));
        }
        // The input is kept exactly as given, not normalised, so '#fff' and '#FFFFFF' are
        // different values under the generated equals.
        return Result.success(new HtmlColorCode(colorCode));
    }
}
