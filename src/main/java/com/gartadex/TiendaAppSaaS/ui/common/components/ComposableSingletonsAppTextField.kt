/*
 * Defines the composable pieces for two demo forms built from AppTextField, each wrapped in a
 * Surface: lambda4 shows lambda3 and lambda7 shows lambda6. The icon lambdas (lambda1, lambda2 and
 * lambda5) are passed in as the leading slots of those forms' fields. Each form keeps its field
 * values in remembered state inside its Column, so text typed in the editable fields survives
 * recomposition. The second form also keeps a visibility flag that switches how its password field
 * is drawn.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/** Composable lambdas shared by the AppTextField previews. */
object ComposableSingletonsAppTextField {
  /**
   * Person icon with no content description, used as the leading slot of the first email field in
   * lambda3.
   */
  internal val lambda1: @Composable () -> Unit = {
    AppIcon(
      imageVector = AppIcons.person,
      contentDescription = null,
    )
  }

  /**
   * Lock icon, used as the leading slot of the masked password field in lambda3.
   */
  internal val lambda2: @Composable () -> Unit = {
    AppIcon(
      imageVector = AppIcons.lock,
      contentDescription = null,
    )
  }

  internal val lambda3: @Composable () -> Unit = {
    Column(
      verticalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge),
      horizontalAlignment = Alignment.Start,
      modifier = Modifier
        .width(width = Dimens.formWidth)
        .padding(all = Dimens.spaceExtraLarge),
    ) {
      // Each field's onValueChange writes back into this remembered state, which makes the first
      // two fields editable. The password starts non-empty so that the masking is visible right
      // away.
      var text by remember { mutableStateOf("") }
      var password by remember { mutableStateOf("contraseña") }
      AppTextField(
        value = text,
        onValueChange = { text = it },
        label = "Correo",
        placeholder = "correo@empresa.com",
        leading = ComposableSingletonsAppTextField.lambda1,
      )
      AppTextField(
        value = password,
        onValueChange = { password = it },
        label = "Contraseña",
        leading = ComposableSingletonsAppTextField.lambda2,
        visualTransformation = PasswordVisualTransformation(),
      )
      // The value is fixed and onValueChange ignores input, so this field always stays empty and
      // only shows the error styling with its supporting text.
      AppTextField(
        value = "",
        onValueChange = {},
        label = "Correo",
        supportingText = "Ingresa tu correo",
        isError = true,
      )
    }
  }

  /**
   * The body reads lambda3 only when it runs, so the order in which the vals are initialized does
   * not matter here.
   */
  internal val lambda4: @Composable () -> Unit = {
    Surface(
      content = ComposableSingletonsAppTextField.lambda3,
    ) // Surface
  }

  internal val lambda5: @Composable () -> Unit = {
    AppIcon(
      imageVector = AppIcons.person,
      contentDescription = null,
    )
  }

  internal val lambda6: @Composable () -> Unit = {
    Column(
      verticalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge),
      horizontalAlignment = Alignment.Start,
      modifier = Modifier
        .width(width = Dimens.formWidth)
        .padding(all = Dimens.spaceExtraLarge),
    ) {
      var text by remember { mutableStateOf("usuario@ejemplo.com") }
      // While visible is false, the password is masked and the trailing icon is visibility; one
      // tap sets it to true, which switches to VisualTransformation.None and shows the
      // visibilityOff icon.
      var visible by remember { mutableStateOf(false) }
      AppTextField(
        value = text,
        onValueChange = { text = it },
        label = "Correo",
        leading = ComposableSingletonsAppTextField.lambda5,
      )
      // The value is fixed, so the toggle changes only how this text is drawn, never the text
      // itself.
      AppTextField(
        value = "contraseña",
        onValueChange = {},
        label = "Contraseña",
        trailing = {
          // Toggles between showing and hiding the password
          AppIconButton(
            onClick = { visible = !visible },
          ) {
            AppIcon(
              imageVector = if (visible) AppIcons.visibilityOff else AppIcons.visibility,
              contentDescription = if (visible) "Ocultar contraseña" else "Mostrar contraseña",
            )
          }
        },
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
      )
      AppTextField(
        value = "",
        onValueChange = {},
        label = "Correo",
        supportingText = "Ingresa tu correo",
        isError = true,
      )
    }
  }

  /**
   * Wraps the toggle form from lambda6 in a Surface, in the same way lambda4 wraps lambda3.
   */
  internal val lambda7: @Composable () -> Unit = {
    Surface(
      content = ComposableSingletonsAppTextField.lambda6,
    ) // Surface
  }
}
