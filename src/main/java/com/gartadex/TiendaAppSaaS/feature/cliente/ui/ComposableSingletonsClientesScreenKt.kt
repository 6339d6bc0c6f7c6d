/*
 * Holds composable lambdas as fields of one object, so each lambda is built once and then reused
 * wherever it is referenced. Some fields draw button content, such as the icon and label for
 * adding a client and a plain clear label. Others draw ClientesContent and ClienteDetalleContent
 * from clientesEjemplo() sample data, empty action and callback holders, and fixed permission
 * flags. Two screen lambdas pass a detail lambda declared just above them into ClientesContent, so
 * those fields must be declared in that order.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas for the clientes screen and its previews.
internal object `ComposableSingletons$ClientesScreenKt` {

    /**
     * Takes a Long and a Modifier, ignores both and emits no UI; the next two fields have the same
     * shape and body.
     */
    internal val `lambda$-998275006`: @Composable (Long, Modifier) -> Unit = { _, _ -> }

    internal val `lambda$-322578122`: @Composable (Long, Modifier) -> Unit = { _, _ -> }

    internal val `lambda$-202656029`: @Composable (Long, Modifier) -> Unit = { _, _ -> }

    /**
     * Emits no UI for any modifier it receives.
     */
    internal val `lambda$-2012282536`: @Composable (Modifier) -> Unit = { }

    /**
     * Lays out an icon, a small gap and the label in order inside the caller's Row.
     */
    internal val `lambda$1338843030`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(Dimens.SmallIconSize))
        Spacer(Modifier.width(Dimens.SpaceSmall))
        AppText("Nuevo cliente")
    }

    internal val `lambda$-1618105116`: @Composable RowScope.() -> Unit = {
        AppText("Limpiar")
    }

    /**
     * Passes the caller's modifier straight through and grants all five detail permissions.
     */
    internal val `lambda$-464561025`: @Composable (Modifier) -> Unit = { modifier ->
        ClienteDetalleContent(
            clientesEjemplo(),
            ClienteDetalleCallbacks(),
            PermisosDetalleCliente(true, true, true, true, true),
            modifier
        )
    }

    /**
     * Passes the detail lambda above as a fourth argument, with all four flags true.
     */
    internal val `lambda$311742934`: @Composable () -> Unit = {
        ClientesContent(
            clientesEjemplo(),
            ClientesActions(),
            PermisosClientes(true, true, true, true),
            `lambda$-464561025`
        )
    }

    /**
     * Clears the selected client and sets the panel mode to NONE, gives no detail lambda, and sets
     * the third flag false.
     */
    internal val `lambda$-1465653462`: @Composable () -> Unit = {
        ClientesContent(
            clientesEjemplo().copy(clienteSeleccionado = null, panelMode = ClientePanelMode.NONE),
            ClientesActions(),
            PermisosClientes(true, true, false, true)
        )
    }

    internal val `lambda$-1797243796`: @Composable (Modifier) -> Unit = { modifier ->
        ClienteDetalleContent(
            clientesEjemplo(),
            ClienteDetalleCallbacks(),
            PermisosDetalleCliente(true, true, true, true, true),
            modifier
        )
    }

    /**
     * Matches the field at 46, except the fourth flag is false and the detail lambda is the one
     * just above.
     */
    internal val `lambda$1857557635`: @Composable () -> Unit = {
        ClientesContent(
            clientesEjemplo(),
            ClientesActions(),
            PermisosClientes(true, true, true, false),
            `lambda$-1797243796`
        )
    }

    /**
     * Uses a default ClienteUiState with only isLoading set to true.
     */
    internal val `lambda$-1675281406`: @Composable () -> Unit = {
        ClientesContent(
            ClienteUiState(isLoading = true),
            ClientesActions(),
            PermisosClientes(true, true, true, true)
        )
    }
}
