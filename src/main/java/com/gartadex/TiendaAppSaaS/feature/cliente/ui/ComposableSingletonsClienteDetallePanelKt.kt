/*
 * Keeps composable lambdas as fields of one object, so each is built once and shared by every
 * caller. They cover a WhatsApp icon, the content of a "Gestionar" row and a "Cancelar" label,
 * plus two customer-detail previews that differ only in permissions. The two wrapper fields read
 * preview fields declared above them, so the declaration order must stay as it is.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.MensajeriaColors
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$ClienteDetallePanelKt` {

   /**
    * The "WhatsApp" string is the icon's content description for accessibility, and its tint comes
    * from the messaging palette.
    */
   internal val `lambda$281784807`: @Composable () -> Unit = {
      AppIcon(
         AppIcons.WhatsApp,
         "WhatsApp",
         Modifier.size(Dimens.IconSize),
         MensajeriaColors.WhatsApp
      )
   }

   /**
    * The RowScope receiver lets this fill a row-based slot. The icon has a null description
    * because the "Gestionar" text beside it already names the action.
    */
   internal val `lambda$1818948560`: @Composable RowScope.() -> Unit = {
      AppIcon(AppIcons.AccountBalance, null, Modifier.size(14.dp))
      Spacer(Modifier.width(Dimens.SpaceSmall))
      AppText("Gestionar", style = AppTheme.typography.labelMedium)
   }

   /**
    * Row content holding only the "Cancelar" text.
    */
   internal val `lambda$_561728500`: @Composable RowScope.() -> Unit = {
      AppText("Cancelar")
   }

   // Detail preview with every permission granted
   internal val `lambda$470075281`: @Composable () -> Unit = {
      ClienteDetalleContent(
         ClienteUiState(clienteSeleccionadoId = 1L, clienteDetalle = clienteDetalleEjemplo()),
         ClienteDetalleCallbacks(),
         PermisosDetalleCliente(true, true, true, true, true)
      )
   }

   /**
    * Puts the all-granted preview on the theme background surface.
    */
   internal val `lambda$_154509488`: @Composable () -> Unit = {
      AppSurface(color = AppTheme.colorScheme.background, content = `lambda$470075281`)
   }

   // Detail preview with every permission denied
   internal val `lambda$55709135`: @Composable () -> Unit = {
      ClienteDetalleContent(
         ClienteUiState(clienteSeleccionadoId = 1L, clienteDetalle = clienteDetalleEjemplo()),
         ClienteDetalleCallbacks(),
         PermisosDetalleCliente(false, false, false, false, false)
      )
   }

   /**
    * Puts the all-denied preview on the same background, so the two previews can be compared
    * directly.
    */
   internal val `lambda$_404208946`: @Composable () -> Unit = {
      AppSurface(color = AppTheme.colorScheme.background, content = `lambda$55709135`)
   }
}
