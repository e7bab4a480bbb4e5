// Test-side reader of the stand-in's in-memory data for the sign-in area's tests: what reached it.
package stubserver;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class SignInTestData {
    private SignInTestData() {
    }

    /** First name, last name and birth date stored for the account of this e-mail or number. */
    public static String registered(StubServer server, String name) {
        Data.User u = server.data.findUser(name);
        return u == null ? null : u.first + " " + u.last + " " + u.dob;
    }

    /** The genre names and artist names the user picked in the taste maker. */
    public static String tastePicks(StubServer server, String name) {
        Data.User u = server.data.findUser(name);
        Set<String> picks = new TreeSet<>();
        server.data.tasteGenres.getOrDefault(u.id, Set.of()).forEach(id -> picks.add(server.data.genreById(id).name()));
        server.data.tasteArtists.getOrDefault(u.id, Set.of()).forEach(id -> picks.add(server.data.artists.get(id).name));
        return String.join(", ", picks);
    }

    /** E-mail sign-up is answered with an empty body, as a failing gateway may answer, until the returned call restores the stand-in's answer. */
    public static Runnable emptyRegistrationAnswer(StubServer server) {
        server.route("/services/mobile/registrationservice.svc/email/register", r -> new StubServer.Raw("application/json", new byte[0]));
        return () -> new AccountHandler(server.data).register(server);
    }

    /** The events that start with the prefix. */
    public static List<String> events(StubServer server, String prefix) {
        return server.data.events.stream().filter(e -> e.startsWith(prefix)).collect(Collectors.toList());
    }
}
