/*
 * Keeps composable lambdas for the transfer form: a RowScope label with an add icon, a 6 dp gap
 * and "Agregar ítem", a RowScope "Cancelar" label, and three TransferenciaFormPanel renders that
 * differ only in their state. Each render builds a TransferenciaFormState and turns it into panel
 * state through estadoFormulario with a TransferenciaPanelMode. It also passes the shared
 * aritmeticaPreview, default callbacks, full size and extra-large padding. A companion lambda
 * places each render on an AppSurface with the theme background.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransPresentacionUi
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$TransferenciaFormPanelKt` {
  internal val `lambda$-334118766`: @Composable RowScope.() -> Unit =
    @Composable {
      // The null contentDescription makes accessibility services skip the icon, and its size is a
      // fixed 18 dp rather than a Dimens value.
      AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(18.dp))
      Spacer(modifier = Modifier.width(6.dp))
      AppText(text = "Agregar ítem")
    }

  internal val `lambda$890315665`: @Composable RowScope.() -> Unit =
    @Composable {
      AppText(text = "Cancelar")
    }

  internal val `lambda$812944597`: @Composable () -> Unit =
    @Composable {
      // Create mode with every field filled: origin 1, destination 2, sample lines and products,
      // and the first product selected. It also has one presentation "Fardo" with id 11 and factor
      // Decimal("24"), selected by that id, and quantity text "2". productosEjemplo[0] needs at
      // least one sample product, or this lambda throws when run.
      TransferenciaFormPanel(state = estadoFormulario(
                      TransferenciaPanelMode.CREAR,
                      TransferenciaFormState(
                        sedeOrigenId = 1L,
                        sedeDestinoId = 2L,
                        lineas = lineasEjemplo,
                        productos = productosEjemplo,
                        productoSeleccionado = productosEjemplo[0],
                        presentaciones = listOf<TransPresentacionUi>(
                          TransPresentacionUi(
                            presentacionId = 11,
                            nombre = "Fardo",
                            codigoVenta = "FDO",
                            factorUnidadBase = Decimal("24")
                          )
                        ),
                        presentacionSeleccionada = 11,
                        cantidadInput = "2"
                      )
                    ), aritmetica = aritmeticaPreview, callbacks = TransferenciaFormCallbacks(), modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
    }

  internal val `lambda$981660790`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciaFormPanelKt`.`lambda$812944597`)
    }

  internal val `lambda$821507435`: @Composable () -> Unit =
    @Composable {
      // Product selection mode: only origin, destination and the product list are set, so lines,
      // selected product, presentations and quantity keep their TransferenciaFormState defaults.
      TransferenciaFormPanel(state = estadoFormulario(
                      TransferenciaPanelMode.SELECCION_PRODUCTO,
                      TransferenciaFormState(
                        sedeOrigenId = 1L,
                        sedeDestinoId = 2L,
                        productos = productosEjemplo
                      )
                    ), aritmetica = aritmeticaPreview, callbacks = TransferenciaFormCallbacks(), modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
    }

  internal val `lambda$945218700`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciaFormPanelKt`.`lambda$821507435`)
    }

  internal val `lambda$876971691`: @Composable () -> Unit =
    @Composable {
      // Error case: only the origin is set and formError names the missing destination. The built
      // panel state is then copied with a mutationError about insufficient stock, so both messages
      // are held at once.
      TransferenciaFormPanel(state = estadoFormulario(
                      TransferenciaPanelMode.CREAR,
                      TransferenciaFormState(
                        sedeOrigenId = 1L,
                        formError = "Selecciona la bodega destino"
                      )
                    ).copy(mutationError = "Stock insuficiente en la bodega origen"), aritmetica = aritmeticaPreview, callbacks = TransferenciaFormCallbacks(), modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
    }

  internal val `lambda$417053610`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciaFormPanelKt`.`lambda$876971691`)
    }
}
