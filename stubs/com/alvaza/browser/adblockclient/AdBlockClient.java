// Stand-in for the ad-block rule engine's client (a native matcher, not served): parses adblock-style filter text and matches requests in plain Java.
package com.alvaza.browser.adblockclient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import rules.ResourceType;
import rules.RuleMatcher;

/**
 * One filter list. Understood: comments (!, [header]), blocking patterns with ||host, | anchors,
 * * wildcards and ^ separators, /regex/ patterns, @@ exceptions, and the options third-party,
 * first-party, domain=, match-case, important and the request types. Element-hiding rules (##
 * and its kin) and rules with other options are skipped, since they block no request.
 */
public class AdBlockClient implements RuleMatcher {
    private static final Pattern COSMETIC = Pattern.compile("#@?[$?%]{0,2}#|\\$\\$|\\$@\\$");
    private static final Pattern OPTIONS = Pattern.compile("\\$([\\w~,=|.*-]+)$");
    private static final Pattern HOST = Pattern.compile("^[a-zA-Z][\\w+.-]*://(?:[^/?#@]*@)?([^/?#:]*)");
    private static final Pattern ANCHORED_HOST = Pattern.compile("^\\|\\|([a-z0-9.-]+)");

    public final String id;

    private int ruleCount;

    private final RuleSet blocking = new RuleSet();
    private final RuleSet exceptions = new RuleSet();

    public AdBlockClient(String id) {
        this.id = id;
    }

    /**
     * Adds the rules of one filter-list text and returns how many it took.
     */
    public int parse(String text) {
        int before = ruleCount;
        for (String line : text.split("\r?\n")) {
            Rule rule;
            try {
                rule = Rule.parse(line.trim());
            } catch (PatternSyntaxException e) {
                // a /regex/ rule that Java's regex syntax does not take
                continue;
            }
            if (rule != null) {
                (rule.exception ? exceptions : blocking).add(rule);
                ruleCount++;
            }
        }
        return ruleCount - before;
    }

    @Override
    public MatchResult match(String url, String documentUrl, ResourceType type) {
        Request request = new Request(url, documentUrl == null ? "" : documentUrl, type == null ? ResourceType.UNKNOWN : type);
        Rule block = blocking.find(request);
        Rule allow = exceptions.find(request);
        // A matching exception always cancels the block here, even when the blocking rule carries
        // $important, which parse accepts but never records; in adblock filter syntax, $important
        // lets a blocking rule win over exceptions other than page-wide ones.
        MatchResult result = new MatchResult(block != null && allow == null, block == null ? null : block.text, allow == null ? null : allow.text);
        result.ruleId = id;
        return result;
    }

    static String hostOf(String url) {
        Matcher m = HOST.matcher(url);
        return m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * The registrable part of a host: its last two labels, or three under a short second level
     * such as co.uk or com.cn.
     */
    static String siteOf(String host) {
        String[] labels = host.split("\\.");
        int n = labels.length;
        if (n <= 2) {
            return host;
        }
        // This is a length test on labels rather than a public-suffix lookup, as filter engines
        // commonly use. For example, "x.a.github.io" keeps two labels and gives "github.io", so
        // two pages under different github.io subdomains count as the same site and not as
        // third-party to each other.
        int keep = labels[n - 1].length() == 2 && labels[n - 2].length() <= 3 ? 3 : 2;
        return String.join(".", Arrays.copyOfRange(labels, n - keep, n));
    }

    static boolean onDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    static final class Request {
        final String url;
        final String lowerUrl;
        final String documentUrl;
        final String host;
        final String documentHost;
        final ResourceType type;
        final boolean thirdParty;

        Request(String url, String documentUrl, ResourceType type) {
            this.url = url;
            this.lowerUrl = url.toLowerCase(Locale.ROOT);
            this.documentUrl = documentUrl;
            this.host = hostOf(url);
            this.documentHost = hostOf(documentUrl);
            this.type = type;
            this.thirdParty = !documentHost.isEmpty() && !siteOf(host).equals(siteOf(documentHost));
        }
    }

    /**
     * Rules anchored on a host are kept under that host and found through the request host's
     * suffixes; the others are tried one by one.
     */
    static final class RuleSet {
        final HashMap<String, List<Rule>> byHost = new HashMap<>();
        final ArrayList<Rule> rest = new ArrayList<>();

        void add(Rule rule) {
            if (rule.host == null) {
                rest.add(rule);
            } else {
                byHost.computeIfAbsent(rule.host, k -> new ArrayList<>()).add(rule);
            }
        }

        Rule find(Request request) {
            // A page-wide exception ($document) is looked up by the page's host.
            for (String host : new String[]{request.host, request.documentHost}) {
                for (String h = host; !h.isEmpty(); h = h.indexOf('.') < 0 ? "" : h.substring(h.indexOf('.') + 1)) {
                    List<Rule> rules = byHost.get(h);
                    if (rules != null) {
                        for (Rule rule : rules) {
                            if (rule.matches(request)) {
                                return rule;
                            }
                        }
                    }
                }
            }
            for (Rule rule : rest) {
                if (rule.matches(request)) {
                    return rule;
                }
            }
            return null;
        }
    }

    static final class Rule {
        String text;
        boolean exception;
        boolean wholePage;
        String host;
        Pattern pattern;
        /** The longest plain part of the pattern, lower-cased: a URL without it cannot match. */
        String literal = "";
        Boolean thirdParty;
        EnumSet<ResourceType> types;
        final ArrayList<String> domains = new ArrayList<>();
        final ArrayList<String> notDomains = new ArrayList<>();

        static Rule parse(String line) {
            if (line.isEmpty() || line.startsWith("!") || line.startsWith("[") || line.indexOf(' ') >= 0 || COSMETIC.matcher(line).find()) {
                return null;
            }
            Rule rule = new Rule();
            rule.text = line;
            String body = line;
            if (body.startsWith("@@")) {
                rule.exception = true;
                body = body.substring(2);
            }
            boolean matchCase = false;
            Matcher options = OPTIONS.matcher(body);
            if (options.find()) {
                body = body.substring(0, options.start());
                EnumSet<ResourceType> only = EnumSet.noneOf(ResourceType.class);
                EnumSet<ResourceType> not = EnumSet.noneOf(ResourceType.class);
                for (String option : options.group(1).split(",")) {
                    boolean negated = option.startsWith("~");
                    String name = negated ? option.substring(1) : option;
                    ResourceType type = typeOf(name);
                    if (name.equals("third-party") || name.equals("3p")) {
                        rule.thirdParty = !negated;
                    } else if (name.equals("first-party") || name.equals("1p")) {
                        rule.thirdParty = negated;
                    } else if (name.startsWith("domain=")) {
                        for (String d : name.substring(7).split("\\|")) {
                            if (d.startsWith("~")) {
                                rule.notDomains.add(d.substring(1));
                            } else {
                                rule.domains.add(d);
                            }
                        }
                    } else if (name.equals("match-case")) {
                        matchCase = true;
                    } else if (name.equals("document") && rule.exception && !negated) {
                        rule.wholePage = true;
                    } else if (type != null) {
                        (negated ? not : only).add(type);
                    } else if (!name.equals("important")) {
                        return null;
                    }
                }
                if (!only.isEmpty()) {
                    rule.types = only;
                } else if (!not.isEmpty()) {
                    rule.types = EnumSet.complementOf(not);
                }
            }
            int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE;
            if (body.length() > 2 && body.startsWith("/") && body.endsWith("/")) {
                rule.pattern = Pattern.compile(body.substring(1, body.length() - 1), flags);
                return rule;
            }
            Matcher anchored = ANCHORED_HOST.matcher(body.toLowerCase(Locale.ROOT));
            if (anchored.find() && (anchored.end() == body.length() || "^/:".indexOf(body.charAt(anchored.end())) >= 0)) {
                rule.host = anchored.group(1);
            }
            rule.pattern = Pattern.compile(toRegex(body), flags);
            for (String part : body.toLowerCase(Locale.ROOT).split("[*^|]+")) {
                if (part.length() > rule.literal.length()) {
                    rule.literal = part;
                }
            }
            return rule;
        }

        static ResourceType typeOf(String option) {
            switch (option) {
                case "script": return ResourceType.SCRIPT;
                case "image": return ResourceType.IMAGE;
                case "stylesheet": return ResourceType.STYLESHEET;
                case "font": return ResourceType.FONT;
                case "media": return ResourceType.MEDIA;
                case "document": case "subdocument": return ResourceType.DOCUMENT;
                case "xmlhttprequest": case "object": case "other": case "ping": case "websocket": return ResourceType.UNKNOWN;
                default: return null;
            }
        }

        static String toRegex(String body) {
            StringBuilder regex = new StringBuilder();
            int start = 0;
            int end = body.length();
            if (body.startsWith("||")) {
                regex.append("^[a-z][a-z0-9+.-]*://(?:[^/?#]*\\.)?");
                start = 2;
            } else if (body.startsWith("|")) {
                regex.append('^');
                start = 1;
            }
            boolean endAnchor = end > start && body.charAt(end - 1) == '|';
            if (endAnchor) {
                end--;
            }
            for (int i = start; i < end; i++) {
                char c = body.charAt(i);
                if (c == '*') {
                    regex.append(".*");
                } else if (c == '^') {
                    regex.append("(?:[^\\w.%-]|$)");
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            return regex.append(endAnchor ? "$" : "").toString();
        }

        boolean matches(Request request) {
            if (!wholePage && !request.lowerUrl.contains(literal)) {
                return false;
            }
            if (thirdParty != null && thirdParty != request.thirdParty) {
                return false;
            }
            // A request whose type the URL does not tell may be of any type.
            if (types != null && request.type != ResourceType.UNKNOWN && !types.contains(request.type)) {
                return false;
            }
            if (!domains.isEmpty() && domains.stream().noneMatch(d -> onDomain(request.documentHost, d))) {
                return false;
            }
            if (notDomains.stream().anyMatch(d -> onDomain(request.documentHost, d))) {
                return false;
            }
            return pattern.matcher(wholePage ? request.documentUrl : request.url).find();
        }
    }
}
