/*
 * Checks the pipe-separated key=value format: the request serializer puts the driver's credentials
 * and settings before every command, the reply deserializer turns a state line into a DriverState,
 * and the tariff and range-coefficient serializers round-trip through a Message.
 */
package org.quavilia.taxi42.mobile.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.RangeCoefficient;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.serialization.stick.impl.RangeCoefficientSetDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.RangeCoefficientSetSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TaximeterParamsDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TaximeterParamsSerializer;
import org.quavilia.taxi42.mobile.driver.commands.stick.StickServerApiSerializerImpl;
import org.quavilia.taxi42.mobile.driver.commands.stick.StickServerResponseDeserializerImpl;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

/** The stick protocol's rules that every request and reply rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Robolectric's application supplies the real settings, location and state managers these
     * serializers are built from.
     */
    private final Driver42a app = (Driver42a) RuntimeEnvironment.getApplication();

    @Test
    public void requestCarriesCredentialsSettingsThenCommand() {
        SettingsManager settings = app.getSettingsManager();
        // The call name, password, version and the two floats 3f and 30f from these settings
        // become d, p, v, aad and icd in the request header.
        settings.writeSettings(new Settings("101", "secret", 1f, true, false, true, 3f, 30f, false, "5.24", null));
        StickServerApiSerializerImpl serializer = new StickServerApiSerializerImpl(settings, app.getLocationProvider(),
                new ForbiddenPackagesManager(app), app.getStateManager());

        // The header keeps the order d, p, v, aad, icd, and the command comes last as c with its
        // own keys; the floats keep a trailing .0.
        assertEquals("d=101|p=secret|v=5.24|aad=3.0|icd=30.0|c=on|stid=2", serializer.serializeDriverOn(2));
        // Add-on ids are joined by commas without spaces.
        assertEquals("d=101|p=secret|v=5.24|aad=3.0|icd=30.0|c=set-price-addons|price-addons=4,7",
                serializer.serializeSetOrderPriceAddons(new int[]{4, 7}));
    }

    @Test
    public void stateReplyIsReadWithTariff() {
        StickServerResponseDeserializerImpl deserializer = new StickServerResponseDeserializerImpl(new ForbiddenPackagesManager(app));
        // Per-km prices arrive as a comma list and the range set as from-to:coefficient.
        DriverState state = deserializer.parseState("st=2|balance=150.5|b-balance=30|pl=3|pln=2|m=Привет|rngcoeffset=0-10:1.5"
                + "|tax-start-value=100|tax-free-distance=2|per-km-prices=20.0,15.5");

        assertEquals(2, state.getState());
        // Status 2 allows work, while the status 100 reply below does not.
        assertTrue(state.canWork());
        assertEquals(150.5f, state.getBalance(), 0.001f);
        assertEquals(30, state.getBonusBalance());
        assertEquals(2, state.getPlaceNum());
        assertEquals("Привет", state.getMessage());
        assertEquals(100f, state.getTaximeterParams().getFeed(), 0.001f);
        assertArrayEquals(new float[]{20f, 15.5f}, state.getTaximeterParams().getPerKilometerMovePrices(), 0.001f);
        // Distance 5 falls inside 0-10, so coefficient 1.5 applies.
        assertEquals(1.5f, state.getRangeCoefficients().getCoefficient(5), 0.001f);

        assertFalse(deserializer.parseState("st=100|m=Нет такого водителя").canWork());
        // A reply made only of numbered entries, with no st key, yields null rather than a state.
        assertNull("a list is no state", deserializer.parseState("1=Центр|2=Вокзал"));
    }

    @Test
    public void tariffAndRangeCoefficientsSurviveTheirSerializers() {
        TaximeterParams params = new TaximeterParams(100f, 2, 120, 5f, 3.5f, 18f, new float[]{20f, 15.25f}, 300, 4f, 180, 30);
        Message message = new Message();
        new TaximeterParamsSerializer().toMessage(params, message);
        // The round trip relies on TaximeterParams.equals.
        assertEquals(params, new TaximeterParamsDeserializer().fromMessage(message));

        Set<RangeCoefficient> coefficients = new LinkedHashSet<>();
        coefficients.add(new RangeCoefficient(0, 10, 1.5f));
        coefficients.add(new RangeCoefficient(11, 30, 2f));
        RangeCoefficientSet set = new RangeCoefficientSet(coefficients);
        message = new Message();
        new RangeCoefficientSetSerializer().toMessage(set, message);
        // Entries keep the LinkedHashSet's insertion order, and 2f is written as 2 without a
        // trailing .0.
        assertEquals("0-10:1.5,11-30:2", message.get("rngcoeffset"));
        assertEquals(set, new RangeCoefficientSetDeserializer().fromMessage(message));
    }
}
